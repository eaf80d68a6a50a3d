/*
 * Adds, subtracts, multiplies or divides the numeric input and the numeric value of a named global
 * parameter, and returns the result as the text Double.toString gives. Execute reads three
 * positional arguments: the parameter name, an ArithmeticOperator and a flag that swaps operand
 * order. The metadata methods describe those same three positions by index. A null input returns
 * null, a null name or a name without a value returns the input unchanged, and text that does not
 * parse as a number raises WrongArgumentType.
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

/**
 * 
 * Use a global parameter and the arithmetic operator together with the unconverted label value.
 * 
 */
public class ConversionGlobalParameterBasedCalculations implements Conversion {

    @Override
    public int getNumArguments() {
        return 3;
    }

    @Override
    public Set<ArgumentType> getArgumentType(int index) {
        RCHelper.indexChecker(getNumArguments(), index);
        // Index 0 takes a global parameter and index 1 an enum, and every other index falls into
        // the boolean branch.
        if (index == 0) {
            return EnumSet.of(ArgumentType.GLOBAL_PARAMETER);
        } else if (index == 1) {
            return EnumSet.of(ArgumentType.ENUM);
        } else {
            return EnumSet.of(ArgumentType.BOOLEAN);
        }
    }

    @Override
    public String getName() {
        return "Global parameter based calculations";
    }

    @Override
    public String execute(String input, Map<ItemPropertyName, String> properties, Map<String, String> globalParameters, List<Object> arguments)
            throws RCEngineExecutionException {

        // This check runs before the argument check, so a null input returns null even when the
        // arguments are malformed.
        if (input == null) {
            return null;
        }
        RCHelper.validateArgumentsLength(this, arguments);

        String parameterName = RCHelper.getStringArgument(arguments.get(0));

        ArithmeticOperator operator = RCHelper.getEnumArgument(arguments.get(1), ArithmeticOperator.class);

        boolean reversedOrder = RCHelper.getBooleanArgument(arguments.get(2));

        // A null name skips the calculation. So does a name whose lookup gives null at the next
        // check, and both cases return the input untouched.
        if (parameterName != null) {
            String value = globalParameters.get(parameterName);

            if (value != null) {
                try {
                    // Double.parseDouble trims surrounding whitespace and accepts forms such as
                    // "1e3" or "NaN", so these pass through as numbers.
                    double inputDouble = Double.parseDouble(input);
                    double valueDouble = Double.parseDouble(value);
                    // If the operator matches no case, the default branch leaves this at 0.0 and
                    // the method returns "0.0".
                    double result = 0.0;
                    switch (operator) {
                    case ADD:
                        result = inputDouble + valueDouble;
                        break;
                    case SUBTRACT:
                        // Only subtraction and division honour the reverse flag, since addition
                        // and multiplication give the same result either way. With input 10 and
                        // parameter 4, the normal order gives 6.0 and the reversed order gives
                        // -6.0.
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
                            // Double division by zero throws nothing. Input 5 with parameter 0
                            // returns "Infinity", and 0 with 0 returns "NaN".
                            result = inputDouble / valueDouble;
                        }

                        break;
                    default:
                        break;
                    }

                    // Double.toString always adds a fraction, so 2 plus 3 yields "5.0", and large
                    // results such as 10000000 come out as "1.0E7".
                    return Double.toString(result);
                } catch (NumberFormatException e) {
                    // One message covers both operands because either parse call can fail inside
                    // the same try block.
                    throw new WrongArgumentType("Global parameter or input value is not a number.", e);
                }
            }
        }
        return input;
    }

    @Override
    public String getDescription() {
        return "Does a calculation based on the selected operator and the value of the selected global parameter.";
    }

    @Override
    public String getArgumentName(int index) {
        RCHelper.indexChecker(getNumArguments(), index);
        if (index == 0) {
            return "Global parameter";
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
            return "Name of the global parameter to use.";
        } else if (index == 1) {
            return "Operator to apply between the value and the global parameter";
        } else {
            return "Reverse order";
        }
    }

    /**
     * Every argument position is reported as requiring a value.
     */
    @Override
    public boolean getAllowEmptyArgument(int index) {
        return false;
    }

    @Override
    public Class<? extends Enum<? extends EnumArgument>> getArgumentEnum(int index) {
        // Only the operator position has an enum class, and every other index gets null.
        if (index == 1) {
            return ArithmeticOperator.class;
        }
        return null;
    }
}
