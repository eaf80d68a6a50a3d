/*
 * Conversion that inserts a decimal separator into an all-digit input, counting the position from
 * the right. Argument 0 supplies the separator, of which only the first character is used, and
 * argument 1 the number of digits after it. Null input stays null, and an empty separator, a
 * negative position or input not matching the digit pattern is returned unchanged.
 */
package se.tortevio.eslconfig.rnc.rc;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.ArgumentType;
import se.tortevio.eslconfig.rnc.Conversion;
import se.tortevio.eslconfig.rnc.EnumArgument;
import se.tortevio.eslconfig.rnc.RCHelper;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;

public class ConversionAddDecimalPoint implements Conversion {

	/**
	 * (non-Javadoc)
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
	public EnumSet<ArgumentType> getArgumentType(int index) {
		RCHelper.indexChecker(getNumArguments(), index);
		
		// First argument is the separator character.
		if (index == 0) {
			return EnumSet.of(ArgumentType.STRING);
		}
		
		return EnumSet.of(ArgumentType.INTEGER);
	}

	@Override
	public String execute(String input, Map<ItemPropertyName, String> properties, Map<String, String> globalParameters, List<Object> arguments) throws RCEngineExecutionException {
		if (input == null) {
			return null;
		}

		RCHelper.validateArgumentsLength(this, arguments);
		
		String c = RCHelper.getStringArgument(arguments.get(0));
		
		// An empty separator string means there is nothing to insert.
		if(c.length() == 0) {
			return input;
		}
		
		// The position arrives as a string and is converted by RCHelper.getIntArgument.
		int position = RCHelper.getIntArgument((String) arguments.get(1));
		
		// A negative count would make the regex quantifier invalid, so such input is passed
		// through.
		if(position < 0) {
			return input;
		}
		
		// Only the first character is kept; e.g. ", " becomes ",".
		String separator = c.substring(0, 1);
		
		// A backslash or a dollar sign has to be escaped in the replacement string.
		if (separator.equals("\\") || separator.equals("$")) {
			separator = "\\" + separator;
		}
		
		// At least one digit must remain before the split and exactly position digits after it;
		// e.g. "12345" with "." and 2 gives "123.45", "12" with 2 stays "12", position 0 gives
		// "12345.", and input with any non-digit is unchanged.
		return input.replaceAll("^(\\d+)(\\d{"+position+","+position+"})$", "$1"+separator+"$2");
	}

	@Override
	public String getName() {
		return "Add decimal point";
	}
	
	@Override
	public String getDescription() {
		return "Adds the specified decimal separator at the specified position";
	}

	@Override
	public String getArgumentName(int index) {
		RCHelper.indexChecker(getNumArguments(), index);
		
		if(index == 0) {
			return "Character";
		}
		return "Position";
	}

	@Override
	public String getArgumentDescription(int index) {
		RCHelper.indexChecker(getNumArguments(), index);
		
		if(index == 0) {
			return "Character to use as decimal separator";
		}
		return "Position of the decimal separator";
	}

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
}
