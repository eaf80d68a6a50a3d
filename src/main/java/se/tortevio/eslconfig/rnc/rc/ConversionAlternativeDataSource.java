/*
 * Conversion that swaps the input for another item property's content when a numeric test on the
 * input holds. execute parses the input as a double, reads a Comparison operator from argument 1
 * and a number from argument 2, and compares the input against that number. If the test holds it
 * returns the content of the item property given as argument 0, otherwise the original input. An
 * unparsable input, operator or number, or an argument 0 that is not an item property, ends in
 * RCEngineExecutionException.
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
import se.tortevio.serverapi.ec.EslMultiItemProperty;

public class ConversionAlternativeDataSource implements Conversion {
	
	private static final Logger log = LogManager.getLogger(ConversionAlternativeDataSource.class);

	/* (non-Javadoc)
	 * @see se.tortevio.eslconfig.rnc.Rule#getName()
	 */
	@Override
	public String getName() {
		return "Alternative data source";
	}

	/* (non-Javadoc)
	 * @see se.tortevio.eslconfig.rnc.Rule#getDescription()
	 */
	@Override
	public String getDescription() {
		return "Make it possible to use an alternative data source if rule applies";
	}

	/* (non-Javadoc)
	 * @see se.tortevio.eslconfig.rnc.Rule#execute(java.lang.String, java.util.Map, java.util.Map, java.util.List)
	 */
	@Override
	public String execute(String input, Map<ItemPropertyName, String> properties, Map<String, String> globalParameters, List<Object> arguments) throws RCEngineExecutionException {
		// Null input stays null, returned before the arguments are validated.
		if (input == null) {
			return null;
		}
		
		RCHelper.validateArgumentsLength(this, arguments);
		
		double inputValue = 0;

		try {
			// Double.parseDouble trims surrounding whitespace, so " 7 " parses as 7, but "1,5" or
			// "" fails.
			inputValue = Double.parseDouble(input);
		} catch (NumberFormatException e) {
			log.warn("L80085 : Unable to convert input to an integer, content: '" + input + "'");
			throw new RCEngineExecutionException("Unable to convert input to an integer, content: " + input);
		}
		
		Object arg1 = arguments.get(1);
		
		// The operator is validated before the number and before argument 0, so those errors are
		// reported in that order.
		Comparison c = RCHelper.getEnumArgument(arg1, Comparison.class);
		
		// A null from getEnumArgument is treated as an operator that matches no Comparison
		// constant.
		if(c == null) {
			log.warn("L80100 : Unable to convert input to an Enum, content: " + arg1.toString());
			throw new RCEngineExecutionException("Unable to convert input to an Enum, content: " + arg1.toString());
		}
		
		String arg2 = (String) arguments.get(2);
		double value = 0;
		
		try {
			// Spaces are stripped first so a grouped value like "1 000" parses as 1000.
			value = Double.parseDouble(arg2.replace(" ", ""));
		} catch(NumberFormatException e) {
			log.warn("L80086 : Unable to convert argument on index 1 to an integer, content: " + arg2);
			throw new RCEngineExecutionException("Unable to convert argument on index 1 to an integer, content: " + arg2);
		}

		Object arg0 = arguments.get(0);

		// A null or non-property argument 0 falls through to the exception below, but only after
		// the operator and number have passed.
		if (arg0 != null && arg0 instanceof EslMultiItemProperty) {
			EslMultiItemProperty itemProp = (EslMultiItemProperty) arg0;
			String content = RCHelper.getPropertyContent(properties, itemProp.getItemPropertyId());
			
			// The input is on the left side of each test; e.g. input "8" with LESS_THAN and "10"
			// returns the property content, while input "12" falls through.
			switch(c) {
			case EQUALS:
				if(inputValue == value) return content;
				break;
			case GREATER_EQUALS_THAN:
				if(inputValue >= value) return content;
				break;
			case GREATER_THAN:
				if(inputValue > value) return content;
				break;
			case LESS_EQUALS_THAN:
				if(inputValue <= value) return content;
				break;
			case LESS_THAN:
				if(inputValue < value) return content;
				break;
			}
			
			// No test held, so the original input is kept.
			return input;
		}
		
		log.warn("L80101 : Unable to convert argument on index 0 to an EslMultiItemProperty, content: " + arg0);
		throw new RCEngineExecutionException("Unable to convert argument on index 0 to an EslMultiItemProperty, content: " + arg0);
	}

	/* (non-Javadoc)
	 * @see se.tortevio.eslconfig.rnc.Rule#getNumArguments()
	 */
	@Override
	public int getNumArguments() {
		// Arguments: 0 the item property holding the alternative content, 1 the Comparison
		// operator, 2 the number to compare against.
		return 3;
	}

	/* (non-Javadoc)
	 * @see se.tortevio.eslconfig.rnc.Rule#getArgumentType(int)
	 */
	@Override
	public Set<ArgumentType> getArgumentType(int index) {
		RCHelper.indexChecker(getNumArguments(), index);
		
		if(index == 0) {
			return EnumSet.of(ArgumentType.MULTI_ITEM_PROPERTY);
		}
		if(index == 1) {
			return EnumSet.of(ArgumentType.ENUM);
		}
		return EnumSet.of(ArgumentType.NUMBER);
	}

	@Override
	public String getArgumentName(int index) {
		RCHelper.indexChecker(getNumArguments(), index);

		if (index == 0) {
			return "Item Property";
		}
		if(index == 1) {
			return "Operator";
		}

		return "Numeric value";
	}

	@Override
	public String getArgumentDescription(int index) {
		RCHelper.indexChecker(getNumArguments(), index);

		if (index == 0) {
			return "Alternative data to replace with";
		}
		if(index == 1) {
			return "Operator to apply between the defined value and the incoming value";
		}
		return "Numeric value to compare with";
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
		// Only the operator argument is enum-backed, so index 1 offers the Comparison constants
		// and every other index gets null.
		if(index == 1) {
			return Comparison.class;
		}
		return null;
	}
}
