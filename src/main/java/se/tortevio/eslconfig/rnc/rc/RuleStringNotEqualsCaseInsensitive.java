/*
 * Rule "!= ci" passes when the item value differs from the argument even after ignoring letter
 * case, so "abc" against "ABC" fails; two nulls count as equal, and StringEqualsRuleBase returns
 * false for a null item before compare runs.
 */
package se.tortevio.eslconfig.rnc.rc;

import se.tortevio.eslconfig.rnc.EnumArgument;
import se.tortevio.eslconfig.rnc.RCHelper;

public class RuleStringNotEqualsCaseInsensitive extends StringEqualsRuleBase {

    @Override
    public String getName() {
        return "!= ci";
    }

    @Override
    public String getDescription() {
        return "Not Equals - Case Insensitive";
    }

    @Override
    protected boolean compare(String itemValue, String argument) {
        // Two nulls are equal, so not a difference. A null item against a non-null argument
        // reaches the last branch and returns true.
        if (itemValue == null && argument == null) {
            return false;
        }
        if (itemValue != null) {
            return !itemValue.equalsIgnoreCase(argument);
        }
        return !argument.equalsIgnoreCase(itemValue);
    }

    @Override
    public String getArgumentName(int index) {
        // Checks the index against the two slots, but neither slot has a name.
        RCHelper.indexChecker(getNumArguments(), index);
        return null;
    }

    @Override
    public String getArgumentDescription(int index) {
        RCHelper.indexChecker(getNumArguments(), index);
        return null;
    }

    @Override
    public Class<? extends Enum<? extends EnumArgument>> getArgumentEnum(int index) {
        return null;
    }
}
