/*
 * Rule that fails the label by throwing FailedLabelException when the value to validate is null,
 * and otherwise returns true. It takes no arguments, and the argument metadata methods run the
 * index check against a count of zero. execute ignores the argument string, the item properties
 * and the global parameters.
 */
package se.tortevio.eslconfig.rnc.rc;

import java.util.EnumSet;
import java.util.Map;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.ArgumentType;
import se.tortevio.eslconfig.rnc.EnumArgument;
import se.tortevio.eslconfig.rnc.RCHelper;
import se.tortevio.eslconfig.rnc.RuleImpl;
import se.tortevio.eslconfig.rnc.excpetion.FailedLabelException;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;

public class RuleEqualsNullFail extends RuleImpl {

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
		return "== NULL fail";
	}

	@Override
	public String getDescription() {
		return "Fail label if input data is null.";
	}

	/**
	 * The result is never false: a null input ends in the exception, and every non-null value,
	 * including the empty string, returns true.
	 */
	@Override
	public boolean execute(String validate, String withArg, Map<ItemPropertyName, String> props, Map<String, String> globalParameters)
			throws RCEngineExecutionException {
		if (validate == null) {
			throw new FailedLabelException("Data is null.");
		}
		return true;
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
