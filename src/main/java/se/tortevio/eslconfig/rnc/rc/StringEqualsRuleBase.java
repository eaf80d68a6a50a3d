/*
 * Shared base for two-argument string equality rules: slot 0 takes the item property value and
 * slot 1 a plain string. execute fails a null item value and otherwise passes value and argument
 * to the subclass's compare, and neither slot allows an empty argument.
 */
package se.tortevio.eslconfig.rnc.rc;

import java.util.EnumSet;
import java.util.Map;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.ArgumentType;
import se.tortevio.eslconfig.rnc.RCHelper;
import se.tortevio.eslconfig.rnc.RuleImpl;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;

public abstract class StringEqualsRuleBase extends RuleImpl {
    @Override
    public int getNumArguments() {
        return 2;
    }

    @Override
    public EnumSet<ArgumentType> getArgumentType(int index) {
        RCHelper.indexChecker(getNumArguments(), index);
        if (index == 0) {
            return EnumSet.of(ArgumentType.MULTI_ITEM_PROPERTY);
        }
        return EnumSet.of(ArgumentType.STRING);
    }

    @Override
    public boolean execute(String validate, String withArg, Map<ItemPropertyName, String> properties, Map<String, String> globalParameters) throws RCEngineExecutionException {
        // A null item value fails every subclass, including the "!=" rules, whose compare would
        // report a null item against a non-null argument as different.
        if (validate == null) {
            return false;
        }
        return compare(validate, withArg);
    }

    @Override
    public boolean getAllowEmptyArgument(int index) {
        // Applies to both slots, whatever the index.
        return false;
    }

    protected abstract boolean compare(String itemValue, String argument);
}
