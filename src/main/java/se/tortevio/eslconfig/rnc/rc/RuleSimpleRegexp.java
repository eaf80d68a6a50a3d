/*
 * Wildcard version of the regexp rule: it reuses RuleRegexp's two-argument metadata and rewrites
 * the argument into a regular expression before matching.
 */
package se.tortevio.eslconfig.rnc.rc;

import java.util.Map;
import java.util.regex.PatternSyntaxException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;

public class RuleSimpleRegexp extends RuleRegexp {

	private static final Logger log = LogManager.getLogger(RuleSimpleRegexp.class);

	@Override
	public String getName() {
		return "pattern";
	}

	@Override
	public String getDescription() {
		return "Matches pattern with * and ?";
	}

	@Override
	public boolean execute(String validate, String withArg, Map<ItemPropertyName, String> props, Map<String, String> globalParameters)
			throws RCEngineExecutionException {
		if (validate == null) {
			return false;
		}

		// '?' becomes '.' and '*' becomes '.*', while other characters keep their regex meaning.
		// So "ab?d*" becomes "ab.d.*" and matches "abcdXYZ", and a '.' in the argument still
		// matches any character.
		final String simple = withArg.replace('?', '.').replace("*", ".*");

		try {
			return validate.matches(simple);
		} catch (PatternSyntaxException e) {
			log.warn("L65140 : Sysntax error in pattern rule. Rule returns false");

			return false;
		}

	}
}
