/*
 * Drops a fixed count of characters from the start of a non-null input. The count is parsed from
 * the single argument, which arrives as a String. A null input yields null. A non-numeric or
 * negative count logs a warning and throws RCEngineExecutionException. A count that reaches or
 * passes the input length yields an empty string.
 */
package se.tortevio.eslconfig.rnc.rc;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.ArgumentType;
import se.tortevio.eslconfig.rnc.Conversion;
import se.tortevio.eslconfig.rnc.EnumArgument;
import se.tortevio.eslconfig.rnc.RCHelper;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;

public class ConversionRemoveLeadingNumberOfCharacters implements  Conversion{

	private final static Logger log = LogManager.getLogger(ConversionRemoveLeadingNumberOfCharacters.class);

	@Override
	public int getNumArguments() {
		return 1;
	}

	@Override
	public EnumSet<ArgumentType> getArgumentType(int index) {
		RCHelper.indexChecker(getNumArguments(), index);
		return EnumSet.of(ArgumentType.INTEGER);
	}

	@Override
	public String execute(String input, Map<ItemPropertyName, String> properties, Map<String,String> globalParameters, List<Object> arguments) throws RCEngineExecutionException {
		
		// Null passes through before any argument checks, so a bad count is never reported for a
		// null value.
		if(input == null) {
			return null;
		}
		
		RCHelper.validateArgumentsLength(this,arguments);
		
		Object arg0 = arguments.get(0);
		
		// The argument is declared as INTEGER but is stored as text. Any non-String value is
		// rejected with a logged warning and an exception.
		if(!(arg0 instanceof String)) {
			log.warn("L70074 : Unexpected argument type on index 0, expected String got: " + arg0.getClass());			
			throw new RCEngineExecutionException("Unexpected argument type on index 0, expected String got: " + arg0.getClass());

		}
		
		Integer numChars = null;
		
		try {
			// Integer.parseInt accepts an optional sign, so "-3" parses successfully and is then
			// rejected by the negative check below.
			numChars = Integer.parseInt((String) arg0);
		}catch(NumberFormatException e) {
			log.warn("L70075 : Unable to convert argument on index 0 to an integer, content: " + arg0.toString());			
			throw new RCEngineExecutionException("Unable to convert argument on index 0 to an integer, content: " + arg0.toString());
		}

		// A count of zero is allowed and returns the input unchanged.
		if(numChars < 0) {
			log.warn("L65200 : Number of characters must be larger than or equal to zero");
			throw new RCEngineExecutionException("Number of characters must be larger than or equal to zero");
		}
		
		// This guard keeps substring from going out of range. For example, with "ABCDE" a count of
		// 9 gives "", while a count of 2 reaches the line below and gives "CDE".
		if(numChars >= input.length()) {
			return "";
		}


		return input.substring(numChars);
	}

	@Override
	public String getName() {
		return "Remove number of leading characters";
	}

	@Override
	public String getDescription() {
		return "Removes a number of leading characters from input";
	}

	@Override
	public String getArgumentName(int index) {
		RCHelper.indexChecker(getNumArguments(), index);
		return "Number";
	}

	@Override
	public String getArgumentDescription(int index) {
		RCHelper.indexChecker(getNumArguments(), index);
		return "Number of characters to remove";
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
