/*
 * Rule "== ci" passes when the item value equals the argument ignoring letter case, counting two
 * nulls as a match; StringEqualsRuleBase supplies the argument slots and returns false for a null
 * item before compare runs.
 */
package se.tortevio.eslconfig.rnc.rc;

import se.tortevio.eslconfig.rnc.EnumArgument;
import se.tortevio.eslconfig.rnc.RCHelper;

public class RuleStringEqualsCaseInsensitive extends StringEqualsRuleBase {

    @Override
    public String getName() {
        return "== ci";
    }

    @Override
    public String getDescription() {
        return "Equals - Case Insensitive";
    }

    @Override
    protected boolean compare(String itemValue, String argument) {
        // Both null is a match. The last branch runs only for a null item with a non-null
        // argument, where equalsIgnoreCase(null) yields false, so "abc" against "ABC" matches but
        // null against "abc" does not.
        if (itemValue == null && argument == null) {
            return true;
        }
        if (itemValue != null) {
            return itemValue.equalsIgnoreCase(argument);
        }
        return argument.equalsIgnoreCase(itemValue);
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
