/*
 * Rule that passes whenever the value to validate is present, the inverse of the == NULL rule. It
 * takes no arguments; the metadata methods run the index check against zero and return null.
 * execute looks only at the value itself.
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

public class RuleNotEqualsNull extends RuleImpl {

	private static final Logger log = LogManager.getLogger(RuleNotEqualsNull.class);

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
		return "!= NULL";
	}

	@Override
	public String getDescription() {
		return "Not equals null";
	}

	/**
	 * Any non-null string passes, including the empty string, so this rule does not check that the
	 * value has content.
	 */
	@Override
	public boolean execute(String validate, String withArg, Map<ItemPropertyName, String> props, Map<String, String> globalParameters)
			throws RCEngineExecutionException {
		return validate != null;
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
