package se.tortevio.eslconfig.rnc;

/**
 * Implemented by enums used as ENUM arguments, so the constant name is what gets parsed and
 * getName is what is shown.
 */
public interface EnumArgument {

	/**
	 * Friendly name for the enum.
	 * 
	 * @return
	 */
	public String getName();

}
