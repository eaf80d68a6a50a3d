/*
 * Rule "!=" passes when the item value differs from the string argument, with two nulls counted as
 * equal; StringEqualsRuleBase supplies the argument slots and returns false for a null item before
 * compare runs.
 */
package se.tortevio.eslconfig.rnc.rc;

import se.tortevio.eslconfig.rnc.EnumArgument;
import se.tortevio.eslconfig.rnc.RCHelper;

public class RuleStringNotEquals extends StringEqualsRuleBase {

    @Override
    public String getName() {
        return "!=";
    }

    @Override
    public String getDescription() {
        return "Not Equals";
    }

    @Override
    protected boolean compare(String itemValue, String argument) {
        // Two nulls are equal, so not a difference. The last branch runs only for a null item with
        // a non-null argument, which counts as different and returns true.
        if (itemValue == null && argument == null) {
            return false;
        }
        if (itemValue != null) {
            return !itemValue.equals(argument);
        }
        return !argument.equals(itemValue);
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
