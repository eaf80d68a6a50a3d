/*
 * Returns the last two characters of a non-null input, or the whole input when it has two or fewer
 * characters, and passes null through. It pairs with the conversion that returns all but the last
 * two characters: concatenating the two results rebuilds the input.
 */
package se.tortevio.eslconfig.rnc.rc;

import java.util.List;
import java.util.Map;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;

public class ConversionReturnFraction  extends ConversionZeroArguments {

	@Override
	public String getName() {
		return "Return Fraction";
	}

	@Override
	public String getDescription() {
		return "Returns the two last characters from the input or all characters if the input contains 2 or less characters.";
	}

	@Override
	public String execute(String input, Map<ItemPropertyName, String> properties, Map<String, String> globalParameters, List<Object> arguments) throws RCEngineExecutionException {
		
		if(input == null) {
			return null;
		}
		
		// Math.max keeps the start index at zero or above. For example, "12345" starts at 3 and
		// gives "45", while "7" starts at 0 and gives "7".
		return input.substring(Math.max(0, input.length() - 2));
	}

}
