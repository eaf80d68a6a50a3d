/*
 * Applies an arithmetic operation between the numeric input and a second operand. That operand
 * comes either from an item property of the current item or from a literal string argument.
 * Execute reads three positional arguments: the operand source, an ArithmeticOperator and a flag
 * that swaps operand order. The metadata methods describe those positions by index. A null input
 * returns null, a null operand returns the input unchanged, and unparseable text raises
 * WrongArgumentType.
 */
package se.tortevio.eslconfig.rnc.rc;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.ArgumentType;
import se.tortevio.eslconfig.rnc.Conversion;
import se.tortevio.eslconfig.rnc.EnumArgument;
import se.tortevio.eslconfig.rnc.RCHelper;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;
import se.tortevio.eslconfig.rnc.excpetion.WrongArgumentType;
import se.tortevio.serverapi.ec.EslMultiItemProperty;

/**
 * Use an item property or hardcoded value and the arithmetic operator together with the unconverted label value.
 * 
 */
public class ConversionItemPropBasedCalculations implements Conversion {

    @Override
    public int getNumArguments() {
        return 3;
    }

    @Override
    public Set<ArgumentType> getArgumentType(int index) {
        RCHelper.indexChecker(getNumArguments(), index);
        if (index == 0) {
            // The first position accepts either an item property reference or plain text, which is
            // why execute checks its runtime type.
            return EnumSet.of(ArgumentType.MULTI_ITEM_PROPERTY, ArgumentType.STRING);
        } else if (index == 1) {
            return EnumSet.of(ArgumentType.ENUM);
        } else {
            return EnumSet.of(ArgumentType.BOOLEAN);
        }
    }

    @Override
    public String getName() {
        return "Item property based calculations";
    }

    @Override
    public String execute(String input, Map<ItemPropertyName, String> properties, Map<String, String> globalParameters, List<Object> arguments)
            throws RCEngineExecutionException {

        if (input == null) {
            return null;
        }
        RCHelper.validateArgumentsLength(this, arguments);

        Object arg0 = arguments.get(0);
        // Both branches below overwrite this initial empty string.
        String content = "";
        // A property reference is resolved through its id against the properties map passed in for
        // this item. Any other argument is read as literal number text, such as "1.25".
        if (arg0 instanceof EslMultiItemProperty) {
            EslMultiItemProperty itemProp = (EslMultiItemProperty) arg0;
            content = RCHelper.getPropertyContent(properties, itemProp.getItemPropertyId());
        } else {
            content = RCHelper.getStringArgument(arg0);
        }

        ArithmeticOperator operator = RCHelper.getEnumArgument(arguments.get(1), ArithmeticOperator.class);

        boolean reversedOrder = RCHelper.getBooleanArgument(arguments.get(2));

        // Only a null operand skips the calculation. An empty string still reaches parseDouble,
        // which throws NumberFormatException, and that becomes WrongArgumentType.
        if (content != null) {
            try {
                double inputDouble = Double.parseDouble(input);
                double valueDouble = Double.parseDouble(content);
                // If no case matches, the result stays 0.0 and "0.0" is returned.
                double result = 0.0;
                switch (operator) {
                case ADD:
                    result = inputDouble + valueDouble;
                    break;
                case SUBTRACT:
                    // The reverse flag matters only for subtraction and division. With input 3 and
                    // operand 12, reversed division gives 4.0 and the normal order gives 0.25.
                    if (reversedOrder) {
                        result = valueDouble - inputDouble;
                    } else {
                        result = inputDouble - valueDouble;
                    }

                    break;
                case MULTIPLY:
                    result = inputDouble * valueDouble;
                    break;
                case DIVIDE:
                    if (reversedOrder) {
                        result = valueDouble / inputDouble;
                    } else {
                        // An operand of 0 yields "Infinity" or "NaN" rather than an exception,
                        // because this is double arithmetic.
                        result = inputDouble / valueDouble;
                    }

                    break;
                default:
                    break;
                }

                // The result always carries a fraction, so 6 times 2 returns "12.0".
                return Double.toString(result);
            } catch (NumberFormatException e) {
                throw new WrongArgumentType("Property or input value is not a number.", e);
            }

        } else {
            return input;
        }

    }

    @Override
    public String getDescription() {
        return "Does a calculation based on the selected operator and the value of the selected item property.";
    }

    @Override
    public String getArgumentName(int index) {
        RCHelper.indexChecker(getNumArguments(), index);
        if (index == 0) {
            return "Value";
        } else if (index == 1) {
            return "Operator";
        } else {
            return "Reverse order";
        }

    }

    @Override
    public String getArgumentDescription(int index) {
        RCHelper.indexChecker(getNumArguments(), index);
        if (index == 0) {
            return "Item property or hardcoded value";
        } else if (index == 1) {
            return "Operator to apply between the value and the global parameter";
        } else {
            return "Reverse order";
        }
    }

    @Override
    public boolean getAllowEmptyArgument(int index) {
        return false;
    }

    @Override
    public Class<? extends Enum<? extends EnumArgument>> getArgumentEnum(int index) {
        // Only the operator position has an enum class.
        if (index == 1) {
            return ArithmeticOperator.class;
        }
        return null;
    }
}
