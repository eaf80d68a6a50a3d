/*
 * Rounds a numeric input string to the number of decimals given by the single integer argument. A
 * null input yields null. A negative count returns the input unchanged. A zero count rounds to a
 * whole number, and a positive count rounds with BigDecimal and returns a plain-notation string
 * padded to that scale. Input that cannot be parsed as a number raises WrongArgumentType.
 */
package se.tortevio.eslconfig.rnc.rc;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.ArgumentType;
import se.tortevio.eslconfig.rnc.Conversion;
import se.tortevio.eslconfig.rnc.EnumArgument;
import se.tortevio.eslconfig.rnc.RCHelper;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;
import se.tortevio.eslconfig.rnc.excpetion.WrongArgumentType;

public class ConversionRoundToNumberOfDecimals implements Conversion {

	@Override
	public int getNumArguments() {
		return 1;
	}

	/**
	 * Get a set of allowed argument types.
	 *
	 * @param index The index of the argument.
	 * @return        An enum set with all allowed types.
	 */
	@Override
	public Set<ArgumentType> getArgumentType(int index) {
		RCHelper.indexChecker(getNumArguments(),index);
		return EnumSet.of(ArgumentType.INTEGER);
	}

	@Override
	public String getName() {
		return "Round to number of decimals";
	}

	@Override
	public String execute(String input, Map<ItemPropertyName, String> properties, Map<String, String> globalParameters, List<Object> arguments) throws RCEngineExecutionException {
		if(input == null){
			return null;
		}

		// Validation happens only after the null check, so a null input never requires a valid
		// count.
		RCHelper.validateArgumentsLength(this, arguments);

		// The argument is cast to String before parsing, so it must arrive as text.
		int decimals = RCHelper.getIntArgument((String) arguments.get(0));

		if(decimals >= 0) {
			try {
				// Zero decimals takes a different path: parse to double and use Math.round, which
				// rounds ties toward positive infinity. For example, "2.5" gives "3", but "-2.5"
				// gives "-2".
				if(decimals == 0) {
					double inputDouble = Double.parseDouble(input);
					return Long.toString(Math.round(inputDouble));
				}else{
					// HALF_UP rounds ties away from zero, and the scale also pads with zeros. For
					// example, "2.345" with 2 gives "2.35", and "2" with 2 gives "2.00".
					return new BigDecimal(input).setScale(decimals, BigDecimal.ROUND_HALF_UP).toPlainString();
				}
			}catch(NumberFormatException e) {
				throw new WrongArgumentType("Input value is not a number.", e);
			}
		}

		return input;
	}

	@Override
	public String getDescription() {
		return "Rounds the input to the specified number of decimals.";
	}

	@Override
	public String getArgumentName(int index) {
		RCHelper.indexChecker(getNumArguments(),index);
		return "Decimals";
	}

	@Override
	public String getArgumentDescription(int index) {
		RCHelper.indexChecker(getNumArguments(),index);
		return "Number of decimals";
	}

	@Override
	public boolean getAllowEmptyArgument(int index) {
		return false;
	}

	@Override
	public Class<? extends Enum<? extends EnumArgument>> getArgumentEnum(int index) {
		return null;
	}

}
