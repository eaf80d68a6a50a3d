/*
 * Rule that runs a user-written JavaScript against the value to validate, the item properties and
 * the global parameters. The script arrives as the rule's single SCRIPT argument.
 * UserScriptExecutor runs the script, and JSUtil.jsToBoolean turns its result into a pass or a
 * fail. A null input fails without running the script.
 */
package se.tortevio.eslconfig.rnc.rc;

import java.util.EnumSet;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.ArgumentType;
import se.tortevio.eslconfig.rnc.EnumArgument;
import se.tortevio.eslconfig.rnc.RCHelper;
import se.tortevio.eslconfig.rnc.RuleImpl;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;
import se.tortevio.eslconfig.rnc.jsutil.JSBooleanConversionResult;
import se.tortevio.eslconfig.rnc.jsutil.JSUtil;

public class RuleScriptlet extends RuleImpl {

	private static final Logger log = LogManager.getLogger(RuleScriptlet.class);

	@Override
	public int getNumArguments() {
		return 1;
	}

	@Override
	public EnumSet<ArgumentType> getArgumentType(int argumentIndex) {
		RCHelper.indexChecker(getNumArguments(), argumentIndex);

		return EnumSet.of(ArgumentType.SCRIPT);
	}

	@Override
	public String getName() {
		return "User Script";
	}

	@Override
	public String getDescription() {
		return "Runs a user created JavaScript to check the input values.";
	}

	/**
	 * A script that yields null is treated as an error and throws. A non-null result that cannot
	 * be converted to a boolean is only logged at debug level and makes the rule fail.
	 */
	@Override
	public boolean execute(String validate, String withArg, Map<ItemPropertyName, String> props, Map<String, String> globalParameters)
			throws RCEngineExecutionException {
		if (validate == null) {
			return false;
		}
		Object jsResult = UserScriptExecutor.execute(validate, withArg, props, globalParameters);

		if (jsResult == null) {
			log.warn("L67259 : Script does not return a value. See manual on how to use the {} rules.", getName());
			throw new RCEngineExecutionException("Script does not return a value. See manual on how to use the " + getName() + " rules.");
		}

		JSBooleanConversionResult jsBool = JSUtil.jsToBoolean(jsResult);
		if (!jsBool.isFoundConversion()) {
			log.debug("L67260 : Script does not return a ScriptBoolean . See manual on how to use the {} Rule. Actual returned value: {}", getName(),
					jsResult.toString());
		}

		// Both checks are needed: the value counts only when a conversion was found, so an
		// unconvertible result gives false whatever isValue reports.
		return jsBool.isFoundConversion() && jsBool.isValue();
	}

	/**
	 * The script argument is labelled and described here for any index the check accepts.
	 */
	@Override
	public String getArgumentName(int argumentIndex) {
		RCHelper.indexChecker(getNumArguments(), argumentIndex);
		return "Script";
	}

	@Override
	public String getArgumentDescription(int argumentIndex) {
		RCHelper.indexChecker(getNumArguments(), argumentIndex);
		return "Script to run.";
	}

	@Override
	public boolean getAllowEmptyArgument(int argumentIndex) {
		return false;
	}

	@Override
	public Class<? extends Enum<? extends EnumArgument>> getArgumentEnum(int argumentIndex) {
		return null;
	}
}
