package se.tortevio.eslconfig.rnc;

import java.util.List;
import java.util.Map;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;

/**
 * A value transformation whose arguments are described by ArgumentInformation; args is expected to
 * have exactly getNumArguments() entries.
 */
public interface Conversion extends ArgumentInformation {

	/**
	 * Human readable name
	 * 
	 * @return
	 */
	public String getName();

	/**
	 * Description about what the conversion purpose is.
	 * 
	 * @return
	 */
	public String getDescription();

	/**
	 * 
	 * Executes the conversion on the value supplied.
	 * 
	 * @param value
	 * @param properties
	 * @param globalParameters
	 * @return
	 * @throws RCEngineExecutionException
	 */
	public Object execute(String value, Map<ItemPropertyName, String> properties, Map<String, String> globalParameters,
			List<Object> args) throws RCEngineExecutionException;
}
