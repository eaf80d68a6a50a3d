package se.tortevio.eslconfig.rnc.rc;

import se.tortevio.eslconfig.rnc.EnumArgument;

/**
 * Operators offered as an enum rule argument, as used by ConversionAlternativeDataSource; getName
 * returns the constant name while toString returns the readable title.
 */
public enum Comparison implements EnumArgument {
	LESS_THAN("Less than"), 
	LESS_EQUALS_THAN("Less or equals"), 
	EQUALS("Equals"),
	GREATER_EQUALS_THAN("Greater or equals"),
	GREATER_THAN("Greater than");
	
	private String title;
	
	private Comparison(String title) {
		this.title = title;
	}
	
	@Override
	public String getName() {
		return name();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Enum#toString()
	 */
	@Override
	public String toString() {
		return title;
	}
}
