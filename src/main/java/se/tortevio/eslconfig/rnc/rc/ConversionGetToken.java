/*
 * Conversion that splits the input on a one-character delimiter and returns the token at a
 * zero-based index. Argument 0 is the delimiter string and argument 1 the index as a string. The
 * argument metadata methods answer by switch and give an empty set or null for indexes past 1
 * rather than checking the index. execute rejects a delimiter that is not exactly one character or
 * an index that is not an integer, and returns an empty string when the index is out of range.
 */
package se.tortevio.eslconfig.rnc.rc;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.ArgumentType;
import se.tortevio.eslconfig.rnc.Conversion;
import se.tortevio.eslconfig.rnc.EnumArgument;
import se.tortevio.eslconfig.rnc.RCHelper;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;

/**
 * Returns the specified token from the input string
 */
public class ConversionGetToken implements Conversion {

	/* (non-Javadoc)
	 * @see se.tortevio.eslconfig.rnc.Rule#getNumArguments()
	 */
	@Override
	public int getNumArguments() {
		return 2;
	}

	/* (non-Javadoc)
	 * @see se.tortevio.eslconfig.rnc.Rule#getArgumentType(int)
	 */
	@Override
	public Set<ArgumentType> getArgumentType(int index) {
		switch(index) {
			case 0:
				return EnumSet.of(ArgumentType.STRING);
				
			case 1:
				return EnumSet.of(ArgumentType.INTEGER);
				
			default:
				return EnumSet.noneOf(ArgumentType.class);
		}
	}

	/* (non-Javadoc)
	 * @see se.tortevio.eslconfig.rnc.Rule#getArgumentName(int)
	 */
	@Override
	public String getArgumentName(int index) {
		switch(index) {
			case 0:
				return "Delimiter";
			case 1:
				return "Index";
			default: return null;
		}
	}

	/* (non-Javadoc)
	 * @see se.tortevio.eslconfig.rnc.Rule#getArgumentDescription(int)
	 */
	@Override
	public String getArgumentDescription(int index) {
		switch(index) {
			case 0:
				return "Delimiter character";
			case 1:
				return "Index";
			default: return null;
		}
	}

	/* (non-Javadoc)
	 * @see se.tortevio.eslconfig.rnc.Rule#getAllowEmptyArgument(int)
	 */
	@Override
	public boolean getAllowEmptyArgument(int index) {
		return false;
	}

	/* (non-Javadoc)
	 * @see se.tortevio.eslconfig.rnc.Rule#getArgumentEnum(int)
	 */
	@Override
	public Class<? extends Enum<? extends EnumArgument>> getArgumentEnum(int index) {
		return null;
	}

	/* (non-Javadoc)
	 * @see se.tortevio.eslconfig.rnc.Rule#getName()
	 */
	@Override
	public String getName() {
		return "Return token";
	}

	/* (non-Javadoc)
	 * @see se.tortevio.eslconfig.rnc.Rule#getDescription()
	 */
	@Override
	public String getDescription() {
		return "Returns the specified token from the input string";
	}

	@Override
	public String execute(String input, Map<ItemPropertyName, String> properties, Map<String, String> globalParameters, List<Object> arguments) throws RCEngineExecutionException {
		// Null input returns null before any argument is read.
		if (input == null) {
			return null;
		}
		
		//Get the delimiter.
		String arg0 = RCHelper.getStringArgument(arguments.get(0));
		
		// A null delimiter or one whose length is not one, e.g. "" or ";;", is rejected.
		if(arg0 == null || arg0.length() != 1) {
			throw new RCEngineExecutionException("Invalid delimiter");
		}
		String delimiter = arg0.substring(0, 1);
		
		//Get the index of the token to get
		Object arg1 = arguments.get(1);
		Integer index = null;
		try {
			// Argument 1 is expected as a String; e.g. "2" gives 2, while "two" or "1.5" raise the
			// engine exception.
			index = Integer.parseInt((String)arg1);
		} catch(NumberFormatException e) {
			throw new RCEngineExecutionException("Unable to convert argument on index 1 to an integer, content: " + arg1.toString());
		}
		
		//Split the input string.
		String[] tokens = StringUtils.splitPreserveAllTokens(input, delimiter);
		
		// An index that is negative or past the last token yields an empty string, not an
		// exception; e.g. "a;b" with index 2.
		if(index < 0 || tokens.length <= index) {
			return "";
		}
		
		return tokens[index];
	}
}
