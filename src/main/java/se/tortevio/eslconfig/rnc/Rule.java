package se.tortevio.eslconfig.rnc;

import java.util.Map;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;
import se.tortevio.serverapi.ec.EslMultiItemProperty;

/**
 * A boolean check that can be run on raw item data before conversion or on the converted result
 * after it.
 */
public interface Rule extends ArgumentInformation {

	/**
	 * Human readable name.
	 * 
	 * @return
	 */
	public String getName();

	/**
	 * Description about what the rule purpose is.
	 * 
	 * @return
	 */
	public String getDescription();

	/**
	 * Validates the the data present in the data fields before a conversion has
	 * taken place.
	 * 
	 * @param properties
	 * @param globalParameters
	 * @param ruleItemPropertyArg
	 * @param ruleArg
	 * @return
	 * @throws RCEngineExecutionException
	 */
	public boolean validateInputData(Map<ItemPropertyName, String> properties, Map<String, String> globalParameters,
			EslMultiItemProperty ruleItemPropertyArg, String ruleArg) throws RCEngineExecutionException;

	/**
	 * Validates the data present after a conversion has taken place.
	 * 
	 * @param input
	 * @param properties
	 * @param globalParameters
	 * @param ruleArg
	 * @return
	 * @throws RCEngineExecutionException
	 */
	public boolean validateConversionResult(String input, Map<ItemPropertyName, String> properties,
			Map<String, String> globalParameters, String ruleArg) throws RCEngineExecutionException;

}
