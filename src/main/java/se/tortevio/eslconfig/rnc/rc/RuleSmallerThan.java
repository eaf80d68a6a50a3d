/*
 * Supplies a strict less-than test on two doubles as the compare step of AbstractCompareRule.
 */
package se.tortevio.eslconfig.rnc.rc;

import se.tortevio.eslconfig.rnc.RCHelper;

public class RuleSmallerThan extends AbstractCompareRule {
	@Override
	public String getName() {
		return "<";
	}

	@Override
	public String getDescription() {
		return "Lesser than";
	}

	/**
	 * Equal values fail: 5.0 against 5.0 gives false.
	 */
	@Override
	protected boolean compare(double itemValue, double argument) {
		return itemValue < argument;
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
}
