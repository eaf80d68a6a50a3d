/*
 * Rewrites a non-null input by replacing every match of a regular expression with replacement
 * text. Both patterns are taken from the two string arguments. A null input is passed through as
 * null. The metadata methods describe the argument at index 0 as the pattern and the argument at
 * index 1 as the replacement.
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

public class ConversionRegexpReplace implements Conversion {

	@Override
	public int getNumArguments() {
		return 2;
	}
	
	@Override
	public EnumSet<ArgumentType> getArgumentType(int index) {
		RCHelper.indexChecker(getNumArguments(), index);
		return EnumSet.of(ArgumentType.STRING);
	}

	@Override
	public String getName() {
		return "Regexp replace";
	}

	@Override
	public String execute(String input, Map<ItemPropertyName, String> properties, Map<String, String> globalParameters,
			List<Object> arguments) throws RCEngineExecutionException {
		
		// A null input returns before the arguments are checked, so a null value never needs a
		// valid pattern.
		if(input == null) {
			return null;
		}
		
		RCHelper.validateArgumentsLength(this, arguments);
		
		String regexp = RCHelper.getStringArgument(arguments.get(0));
		String value = RCHelper.getStringArgument(arguments.get(1));

		// String.replaceAll matches every occurrence, and the replacement may contain group
		// references such as "$1". For example, input "A-12" with pattern "-(\d+)" and replacement
		// "/$1" gives "A/12".
		return input.replaceAll(regexp, value);
	}

	@Override
	public String getDescription() {
		return "Perform a replace in the input using a regular expression and an argument replacement content.";
	}

	@Override
	public String getArgumentName(int index) {
		RCHelper.indexChecker(getNumArguments(), index);
		
		switch(index) {
		case 0: return "RegExp";
		case 1: return "Replacement";
		}
		
		return null;
	}

	@Override
	public String getArgumentDescription(int index) {
		RCHelper.indexChecker(getNumArguments(), index);
		
		switch(index) {
		case 0: return "Regular expression";
		case 1: return "Replacement";
		}
		
		return null;
	}

	@Override
	public boolean getAllowEmptyArgument(int index) {
		// Only the replacement may be empty, so an empty replacement deletes every match. The
		// pattern at index 0 must be non-empty.
		return index == 1;
	}

	@Override
	public Class<? extends Enum<? extends EnumArgument>> getArgumentEnum(int index) {
		return null;
	}

}
