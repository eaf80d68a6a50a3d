/*
 * Rule that passes when the input is no longer than a maximum length given as its single INTEGER
 * argument. execute reads the limit from the argument string through RCHelper and compares it with
 * the input's character count; a null input never passes.
 */
package se.tortevio.eslconfig.rnc.rc;

import java.util.EnumSet;
import java.util.Map;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.ArgumentType;
import se.tortevio.eslconfig.rnc.EnumArgument;
import se.tortevio.eslconfig.rnc.RCHelper;
import se.tortevio.eslconfig.rnc.RuleImpl;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;

public class RuleDataLength extends RuleImpl {

	@Override
	public int getNumArguments() {
		return 1;
	}

	@Override
	public EnumSet<ArgumentType> getArgumentType(int argumentIndex) {
		RCHelper.indexChecker(getNumArguments(), argumentIndex);
		return EnumSet.of(ArgumentType.INTEGER);
	}

	@Override
	public String getName() {
		return "data length";
	}

	@Override
	public String getDescription() {
		return "Compare to input data length";
	}

	/**
	 * The limit is inclusive: with argument "5", "abcde" passes and "abcdef" fails. An empty input
	 * has length 0 and passes for any limit of zero or more.
	 */
	@Override
	public boolean execute(String validate, String withArg, Map<ItemPropertyName, String> props, Map<String, String> globalParameters)
			throws RCEngineExecutionException {
		if (validate == null) {
			return false;
		}

		return validate.length() <= RCHelper.getIntArgument(withArg);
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
