/*
 * Masks a string held in a global parameter with the conversion's input, which works as a bit map:
 * each position whose input character is '1' keeps the parameter's character at that position.
 * Argument 0 names the global parameter, and argument 1 chooses whether positions that are off
 * become spaces or are dropped. execute reads both arguments from the list, looks the name up in
 * the global parameter map and walks both strings side by side. The metadata methods describe the
 * same two arguments by index.
 */
package se.tortevio.eslconfig.rnc.rc;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.ArgumentType;
import se.tortevio.eslconfig.rnc.Conversion;
import se.tortevio.eslconfig.rnc.EnumArgument;
import se.tortevio.eslconfig.rnc.RCHelper;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;

/**
 * Takes predefined String and shows those characters which has set to 1 in incoming data
 */
public class ConversionStringBitMap implements Conversion {

	private static final Logger log = LogManager.getLogger(ConversionStringBitMap.class);

	@Override
	public String getName() {
		return "Bitwise String value mapping";
	}

	@Override
	public String getDescription() {
		return "Takes predefined String and shows those characters which has set to 1 in incoming data";
	}

	/**
	 * A null input returns null before the arguments are examined. The input comes back unchanged
	 * when it is empty, when the named parameter is missing, or when the parameter's length
	 * differs from the input's, for example a four-character value against a three-character
	 * input.
	 */
	@Override
	public String execute(String input, Map<ItemPropertyName, String> properties, Map<String, String> globalParameters, List<Object> list)
			throws RCEngineExecutionException {

		if (input == null) {
			return null;
		}

		RCHelper.validateArgumentsLength(this, list);

		Object arg0 = list.get(0);

		// A null, non-String or empty name is rejected with an exception rather than passing the
		// input through.
		if (arg0 == null || !(arg0 instanceof String) || ((String) arg0).isEmpty()) {
			log.warn("L80102 : Unable to convert arg 0 to an valid Global Parameter Name, content: '" + String.valueOf(arg0) + "'");
			throw new RCEngineExecutionException("Unable to convert arg 0 to an valid Global Parameter Name, content: '" + String.valueOf(arg0) + "'");
		}

		String globalParamName = RCHelper.getStringArgument(arg0);

		Object arg1 = list.get(1);

		if (arg1 == null) {
			log.warn("L80103 : Unable to convert arg 1 to an valid boolean, content: 'null'");
			throw new RCEngineExecutionException("Unable to convert arg 1 to an valid boolean, content: 'null'");
		}

		boolean fillWithSpace = RCHelper.getBooleanArgument(arg1);

		StringBuilder result = new StringBuilder();

		if (globalParamName == null || globalParamName.isEmpty() || input == null || input.isEmpty()) {
			return input;
		}

		String value = globalParameters.get(globalParamName);

		if (value == null || value.length() != input.length()) {
			return input;
		}

		for (int i = 0; i < value.length(); i++) {
			// Only '1' turns a position on; '0' or any other character turns it off. With value
			// "ABCD" and input "1010" the result is "AC", or "A C " when fill with space is true.
			Boolean active = input.charAt(i) == '1';

			if (active) {
				result.append(value.charAt(i));
			} else if (fillWithSpace) {
				result.append(" ");
			}
		}

		return result.toString();

	}

	@Override
	public int getNumArguments() {
		return 2;
	}

	/**
	 * Index 0 is the global parameter name; any other index that passes the check is the boolean.
	 */
	@Override
	public Set<ArgumentType> getArgumentType(int argumentIndex) {
		RCHelper.indexChecker(getNumArguments(), argumentIndex);
		if (argumentIndex == 0) {
			return EnumSet.of(ArgumentType.GLOBAL_PARAMETER);
		}
		return EnumSet.of(ArgumentType.BOOLEAN);
	}

	@Override
	public String getArgumentName(int argumentIndex) {
		RCHelper.indexChecker(getNumArguments(), argumentIndex);
		if (argumentIndex == 0) {
			return "Global parameter";
		}
		return "Fill with space";
	}

	@Override
	public String getArgumentDescription(int argumentIndex) {
		RCHelper.indexChecker(getNumArguments(), argumentIndex);
		if (argumentIndex == 0) {
			return "Name of the global parameter to use.";
		}
		return "Put a blank space instead of turned off characters";
	}

	@Override
	public boolean getAllowEmptyArgument(int argumentIndex) {
		return false;
	}

	@Override
	public Class<? extends Enum<? extends EnumArgument>> getArgumentEnum(int argumentIndex) {
		return null;
	}

}
