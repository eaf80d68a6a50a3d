/*
 * Converts the whole input to lower case and passes null through as null; it takes no arguments,
 * so its argument metadata comes from ConversionZeroArguments.
 */
package se.tortevio.eslconfig.rnc.rc;

import java.util.List;
import java.util.Map;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;

public class ConversionToLower extends ConversionZeroArguments {

	@Override
	public String getName() {
		return "To Lower Case";
	}

	@Override
	public String getDescription() {
		return "Returns a lower case version of the input.";
	}

	@Override
	public String execute(String input, Map<ItemPropertyName, String> properties, Map<String, String> globalParameters, List<Object> list) throws RCEngineExecutionException {
		if (input == null) {
			return null;
		}
		// Uses the JVM default locale.
		return input.toLowerCase();
	}

}
