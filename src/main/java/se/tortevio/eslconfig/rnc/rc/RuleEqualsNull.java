/*
 * Rule that passes only when the value to validate is null. It takes no arguments, so the argument
 * metadata methods run the index check against a count of zero and return null. execute ignores
 * the argument string, the item properties and the global parameters.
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

public class RuleEqualsNull extends RuleImpl {

	private static final Logger log = LogManager.getLogger(RuleEqualsNull.class);

	@Override
	public int getNumArguments() {
		return 0;
	}

	@Override
	public EnumSet<ArgumentType> getArgumentType(int argumentIndex) {
		RCHelper.indexChecker(getNumArguments(), argumentIndex);
		return null;
	}

	@Override
	public String getName() {
		return "== NULL";
	}

	@Override
	public String getDescription() {
		return "Equals null";
	}

	/**
	 * An empty string is not null and therefore fails this rule; only a missing value passes.
	 */
	@Override
	public boolean execute(String validate, String withArg, Map<ItemPropertyName, String> props, Map<String, String> globalParameters)
			throws RCEngineExecutionException {
		return validate == null;
	}

	@Override
	public String getArgumentName(int argumentIndex) {
		RCHelper.indexChecker(getNumArguments(), argumentIndex);
		return null;
	}

	@Override
	public String getArgumentDescription(int argumentIndex) {
		RCHelper.indexChecker(getNumArguments(), argumentIndex);
		return null;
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
