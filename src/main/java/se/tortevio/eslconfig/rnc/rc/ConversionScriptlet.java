/*
 * Runs a user-supplied JavaScript, passed as the single SCRIPT argument, on a non-null input
 * through UserScriptExecutor, and passes null through. The script may return a string, which
 * becomes the result text. It may instead return a map whose "value" entry is a String; that entry
 * becomes the text and the other string-keyed entries become field properties on the
 * ConversionResult. A null script result is an error, and any other result is converted with
 * toString.
 */
package se.tortevio.eslconfig.rnc.rc;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.ArgumentType;
import se.tortevio.eslconfig.rnc.Conversion;
import se.tortevio.eslconfig.rnc.ConversionResult;
import se.tortevio.eslconfig.rnc.EnumArgument;
import se.tortevio.eslconfig.rnc.RCHelper;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;

/**
 * Runs a javascript argument as a conversion.
 *
 */
public class ConversionScriptlet implements Conversion,OverridesFieldProperties {

	/**
	 * Logs a warning for scripts that return nothing and a debug message for results that need
	 * toString.
	 */
	private static final Logger log = LogManager.getLogger(ConversionScriptlet.class);
	
	@Override
	public int getNumArguments() {
		return 1;
	}

	@Override
	public Set<ArgumentType> getArgumentType(int index) {
		RCHelper.indexChecker(getNumArguments(), index);
		return EnumSet.of(ArgumentType.SCRIPT);
	}

	@Override
	public String getName() {
		return "User script";
	}

	@Override
	public ConversionResult execute(String input, Map<ItemPropertyName, String> properties, Map<String, String> globalParameters, List<Object> arguments) throws RCEngineExecutionException {
	
		if(input == null) {
			return null;
		}
		
		RCHelper.validateArgumentsLength(this, arguments);
		
		// The script text, the input, the item properties and the global parameters are all handed
		// to the executor, so the script can read all of them.
		Object jsResult = UserScriptExecutor.execute(input, RCHelper.getStringArgument(arguments.get(0)), properties, globalParameters);
		
		// A missing return value is treated as a failure rather than as an empty result.
		if(jsResult == null) {
			log.warn("L67239 : Script does not return a value. See manual on how to use the " + getName() + " conversion.");
			throw new RCEngineExecutionException("Script does not return a value. See manual on how to use the " + getName() + " conversion.");
		}
		
		if(jsResult instanceof String) {
			return new ConversionResult((String) jsResult);
		}
		
		// A map qualifies only if its "value" entry is a String. A map with a non-String "value"
		// falls through to the toString branch below.
		if(jsResult instanceof Map && ((Map) jsResult).get("value") instanceof String) {
			@SuppressWarnings("unchecked")
			Map<Object,Object> mapResult = (Map) jsResult;
			
			String text = (String) mapResult.get("value");
			
			Map<String, Object> fieldProps = new HashMap<>();
			
			for(Map.Entry<Object,Object> entry : mapResult.entrySet()) {
				// Entries with non-String keys and the "value" entry are skipped. For example,
				// {value:"9.90", color:"red"} gives the text "9.90" and the properties
				// {color:"red"}.
				if(entry.getKey() instanceof String && !entry.getKey().equals("value")) {
					fieldProps.put((String) entry.getKey(), entry.getValue());
				}
			}
			
			return new ConversionResult(text, fieldProps);
		}
	
		// This is the fallback for any other result type, such as a number or a map without a
		// String "value"; the result is stringified instead of rejected.
		log.debug("L67233 : Script does not return a String nor a JavaScript object with a String 'value' property. See manual on how to use the {} conversion. Returning toString() on returned value, actual type: {}",getName(),jsResult.getClass());
		
		return new ConversionResult(jsResult.toString());
	}

	@Override
	public String getDescription() {
		return "Runs a user created JavaScript to convert the input values.";
	}

	@Override
	public String getArgumentName(int index) {
		RCHelper.indexChecker(getNumArguments(), index);
		return "Script";
	}

	@Override
	public String getArgumentDescription(int index) {
		RCHelper.indexChecker(getNumArguments(), index);
		return "Script to run.";
	}

	@Override
	public boolean getAllowEmptyArgument(int index) {
		return false;
	}

	@Override
	public Class<? extends Enum<? extends EnumArgument>> getArgumentEnum(int index) {
		return null;
	}

	/**
	 * Returns null here; any per-result field properties are carried on the ConversionResult built
	 * in execute instead.
	 */
	@Override
	public Map<String, Object> getOverriddenFieldProperties() {
		return null;
	}

}
