/*
 * Rule that passes when the whole input matches a Java regular expression. Argument 0 is typed as
 * a multi-item property and argument 1 as a string. execute receives the pattern as withArg and
 * tests it with String.matches. A null input, or a pattern that does not compile, yields false
 * instead of an exception.
 */
package se.tortevio.eslconfig.rnc.rc;

import java.util.EnumSet;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.ArgumentType;
import se.tortevio.eslconfig.rnc.EnumArgument;
import se.tortevio.eslconfig.rnc.RCHelper;
import se.tortevio.eslconfig.rnc.RuleImpl;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;

public class RuleRegexp extends RuleImpl {

	private static final Logger log = LogManager.getLogger(RuleRegexp.class);

	@Override
	public int getNumArguments() {
		return 2;
	}

	@Override
	public EnumSet<ArgumentType> getArgumentType(int argumentIndex) {
		RCHelper.indexChecker(getNumArguments(), argumentIndex);
		// Any index other than 0 that passes the check is reported as STRING.
		if (argumentIndex == 0) {
			return EnumSet.of(ArgumentType.MULTI_ITEM_PROPERTY);
		}

		return EnumSet.of(ArgumentType.STRING);
	}

	@Override
	public String getName() {
		return "regexp";
	}

	@Override
	public String getDescription() {
		return "Matches regular expression";
	}

	@Override
	public boolean execute(String validate, String withArg, Map<ItemPropertyName, String> props, Map<String, String> globalParameters)
			throws RCEngineExecutionException {
		if (validate == null) {
			return false;
		}

		try {
			// matches requires the entire input to match: with pattern "b", "abc" fails, while
			// "a.c" or ".*b.*" passes. The pattern is compiled again on every call.
			return validate.matches(withArg);
		} catch (PatternSyntaxException e) {
			log.warn("L65139 : Sysntax error in pattern rule. Rule returns false");

			return false;
		}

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
