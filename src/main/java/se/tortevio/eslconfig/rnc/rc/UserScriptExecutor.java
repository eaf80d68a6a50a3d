/*
 * Runs a user-written JavaScript body against one item. The body is wrapped in a function so it
 * can use return. Each #name# alias is rewritten to a lookup of that item property, and #$name# to
 * the same lookup passed through parseInt. The script is then evaluated with input, ip (item
 * properties keyed by name string) and gp (a copy of the global parameters) bound. Unknown aliases
 * and script errors both surface as RCEngineExecutionException.
 */
package se.tortevio.eslconfig.rnc.rc;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;

@SuppressWarnings("restriction")
public class UserScriptExecutor
{
	private final static Logger log = LogManager.getLogger(UserScriptExecutor.class);
	/**
	 * Each thread builds its own engine on first use; per-call data goes only into the Bindings
	 * given to eval.
	 */
	private static ThreadLocal<ScriptEngine> scriptEngine = ThreadLocal.withInitial(() -> new ScriptEngineManager().getEngineByName("JavaScript"));
	
	static Object execute(String input, final String withArg, Map<ItemPropertyName, String> properties, Map<String, String> globalParameters) throws RCEngineExecutionException{
		Map<String, String> itemProps = new HashMap<>();
		for (Map.Entry<ItemPropertyName, String> entry : properties.entrySet()){
			itemProps.put(entry.getKey().getName(), entry.getValue());
		}
		Map<String, String> globParams = new HashMap<>(globalParameters);
		//wrap all in a function
		StringBuilder script = new StringBuilder("function runme(){");
		// The user text becomes the function body, so its return value becomes the value of
		// runme() and thus the eval result.
		script.append(withArg);
		script.append("}; runme();");
		
		//replace all #prop# with ip.get('prop'), and #$prop# with parseInt(ip.get('prop'))
		Pattern pat = Pattern.compile("#(\\$?)([\\w]+)#");
		Matcher match = pat.matcher(script);
		StringBuffer sb = new StringBuffer();
		while(match.find()){
			boolean intConv = !match.group(1).isEmpty();
			String prop = match.group(2);
			// containsKey keeps a property mapped to null usable; only a name absent from the map
			// is rejected, and execution stops at the first such alias.
			if(itemProps.get(prop) == null && !itemProps.containsKey(prop)){
				log.warn("L67257 : Script alias uses nonexisting item property: {} Note: Alias are case-sensitive.", prop);
				throw new RCEngineExecutionException("Script alias uses nonexisting item property: " + prop);
			}else{
				StringBuilder bldr = new StringBuilder();
				if (intConv){
					bldr.append("parseInt(");
				}
				// $2 is a group reference that appendReplacement expands to the alias name, so
				// #$price# becomes parseInt(ip.get('price')).
				bldr.append("ip.get('$2')");
				if (intConv){
					bldr.append(")");
				}
				match.appendReplacement(sb, bldr.toString());
			}
		}
		// Copies the text after the last alias so the rest of the script is kept.
		match.appendTail(sb);
		Bindings bind = new SimpleBindings();
		bind.put("input", input);
		bind.put("ip", itemProps);
		bind.put("gp", globParams);
		
		try{
			return scriptEngine.get().eval(sb.toString(), bind);
		}catch(ScriptException ex){
			log.warn("L67258 : Error when executing script: \n"+withArg+"\nMessage: " + ex.getMessage(), ex);
			throw new RCEngineExecutionException("Script error: " + ex.getMessage(), ex);
		}
	}
}
