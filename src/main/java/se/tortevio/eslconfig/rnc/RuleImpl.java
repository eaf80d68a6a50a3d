/*
 * Routes both Rule validation hooks into one abstract execute method, so a subclass writes a
 * single check used before and after conversion.
 */
package se.tortevio.eslconfig.rnc;

import java.util.Map;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;
import se.tortevio.serverapi.ec.EslMultiItemProperty;

public abstract class RuleImpl implements Rule {

	@Override
	public boolean validateInputData(Map<ItemPropertyName, String> properties, Map<String, String> globalParameters,
			EslMultiItemProperty ruleItemPropertyArg, String ruleArg) throws RCEngineExecutionException {

		// The value may be null for a LABEL-sourced property missing from the map, so execute must
		// handle null.
		return execute(RCHelper.getPropertyContent(properties, ruleItemPropertyArg.getItemPropertyId()), ruleArg,
				properties, globalParameters);
	}

	@Override
	public boolean validateConversionResult(String input, Map<ItemPropertyName, String> properties,
			Map<String, String> globalParameters, String ruleArg) throws RCEngineExecutionException {

		return execute(input, ruleArg, properties, globalParameters);
	}

	/**
	 * Argument order differs from the hooks: value and rule argument first, then the two maps.
	 */
	public abstract boolean execute(String value, String arg1, Map<ItemPropertyName, String> properties,
			Map<String, String> globalParameters) throws RCEngineExecutionException;

}
