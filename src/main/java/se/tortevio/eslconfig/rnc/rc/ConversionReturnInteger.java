/*
 * Returns everything except the last two characters of a non-null input, or an empty string when
 * the input has two or fewer characters, and passes null through. It is the counterpart of the
 * conversion that returns only the last two characters.
 */
package se.tortevio.eslconfig.rnc.rc;

import java.util.List;
import java.util.Map;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;

public class ConversionReturnInteger extends ConversionZeroArguments {

	@Override
	public String getName() {
		return "Return Integer";
	}

	@Override
	public String getDescription() {
		return "Returns all but the last two characters or the empty string if there are 2 or less characters in the input.";
	}

	@Override
	public String execute(String input, Map<ItemPropertyName, String> properties, Map<String, String> globalParameters, List<Object> arguments) throws RCEngineExecutionException {
		
		if(input == null) {
			return null;
		}
		
		// Math.max keeps the end index at zero or above. For example, "12345" ends at 3 and gives
		// "123", while "45" ends at 0 and gives "".
		return input.substring(0, Math.max(0, input.length() - 2));
	}

}
