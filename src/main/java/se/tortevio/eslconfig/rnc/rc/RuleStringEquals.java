/*
 * Rule "==" passes when the item value exactly equals the string argument, counting two nulls as a
 * match; StringEqualsRuleBase supplies the argument slots and returns false for a null item before
 * compare runs.
 */
package se.tortevio.eslconfig.rnc.rc;

import se.tortevio.eslconfig.rnc.EnumArgument;
import se.tortevio.eslconfig.rnc.RCHelper;

public class RuleStringEquals extends StringEqualsRuleBase {

    @Override
    public String getName() {
        return "==";
    }

    @Override
    public String getDescription() {
        return "Equals";
    }

    @Override
    protected boolean compare(String itemValue, String argument) {
        // Both null is a match. The last branch runs only for a null item with a non-null
        // argument, where argument.equals(null) yields false.
        if (itemValue == null && argument == null) {
            return true;
        }
        if (itemValue != null) {
            return itemValue.equals(argument);
        }
        return argument.equals(itemValue);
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
        // No enum choices for either slot, and the index is not checked here.
        return null;
    }
}
