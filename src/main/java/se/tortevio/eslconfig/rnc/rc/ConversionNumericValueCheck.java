/*
 * Replaces the input with a fixed text when its numeric value meets a chosen comparison against a
 * given number. Otherwise it returns the input unchanged. The input is parsed first, then argument
 * 0 as a Comparison, argument 1 as the number text and argument 2 as the replacement. A null input
 * returns null. An unparseable input or comparison number is logged and raises
 * RCEngineExecutionException.
 */
package se.tortevio.eslconfig.rnc.rc;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.ArgumentType;
import se.tortevio.eslconfig.rnc.Conversion;
import se.tortevio.eslconfig.rnc.EnumArgument;
import se.tortevio.eslconfig.rnc.RCHelper;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;

public class ConversionNumericValueCheck implements Conversion {
    private static final Logger log = LogManager.getLogger(ConversionNumericValueCheck.class);

    @Override
    public int getNumArguments() {
        return 3;
    }

    @Override
    public EnumSet<ArgumentType> getArgumentType(int index) {
        RCHelper.indexChecker(getNumArguments(), index);
        if (index == 0) {
            return EnumSet.of(ArgumentType.ENUM);
        } else if (index == 1) {
            // Both the comparison value and the replacement are typed as strings, and the value is
            // parsed as a double inside execute.
            return EnumSet.of(ArgumentType.STRING);
        } else {
            return EnumSet.of(ArgumentType.STRING);
        }
    }

    @Override
    public String getName() {
        return "Numeric value check";
    }

    @Override
    public String execute(String input, Map<ItemPropertyName, String> properties, Map<String, String> globalParameters, List<Object> arguments)
            throws RCEngineExecutionException {

        if (input == null) {
            return null;
        }
        RCHelper.validateArgumentsLength(this, arguments);

        double inputValue = 0.0;
        try {
            // The input is parsed before any argument is read, so a non-numeric input fails even
            // if the arguments are also bad. Fractions such as "12.50" are accepted.
            inputValue = Double.parseDouble(input);
        } catch (NumberFormatException e) {
            log.warn("L70137 : Unable to convert input to an integer, content: " + input);
            throw new RCEngineExecutionException("Unable to convert input to an integer, content: " + input);
        }

        Object arg0 = arguments.get(0);
        Comparison c = RCHelper.getEnumArgument(arg0, Comparison.class);

        Object arg1 = arguments.get(1);
        double value = 0.0;
        try {
            // The argument is cast to String and parsed as a double, so "7.5" and "1e2" are both
            // valid thresholds.
            value = Double.parseDouble((String) arg1);
        } catch (NumberFormatException e) {
            log.warn("L70138 : Unable to convert argument on index 1 to an integer, content: " + arg1.toString());
            throw new RCEngineExecutionException("Unable to convert argument on index 1 to an integer, content: " + arg1.toString());
        }

        String arg2 = RCHelper.getStringArgument(arguments.get(2));

        switch (c) {
        case EQUALS:
            // Doubles are compared exactly, so "0.30" equals "0.3" and "1e2" equals "100". Any
            // comparison with NaN is false, so a "NaN" input always comes back unchanged.
            if (inputValue == value) {
                return RCHelper.getStringArgument(arg2);
            }
            break;
        case GREATER_EQUALS_THAN:
            if (inputValue >= value) {
                return RCHelper.getStringArgument(arg2);
            }
            break;
        case GREATER_THAN:
            if (inputValue > value) {
                return RCHelper.getStringArgument(arg2);
            }
            break;
        case LESS_EQUALS_THAN:
            if (inputValue <= value) {
                return RCHelper.getStringArgument(arg2);
            }
            break;
        case LESS_THAN:
            if (inputValue < value) {
                return RCHelper.getStringArgument(arg2);
            }
            break;
        // A comparison with no case here leaves the input unchanged.
        default:
            break;
        }
        return input;
    }

    @Override
    public String getDescription() {
        return "Check numeric value.";
    }

    @Override
    public String getArgumentName(int index) {
        RCHelper.indexChecker(getNumArguments(), index);
        switch (index) {
        case 0:
            return "Operator";
        case 1:
            return "Value";
        case 2:
            return "Replacement";
        default:
            return null;
        }
    }

    @Override
    public String getArgumentDescription(int index) {
        RCHelper.indexChecker(getNumArguments(), index);
        switch (index) {
        case 0:
            return "Operator";
        case 1:
            return "Value";
        case 2:
            return "Replacement text";
        default:
            return null;
        }
    }

    @Override
    public boolean getAllowEmptyArgument(int index) {
        return false;
    }

    @Override
    public Class<? extends Enum<? extends EnumArgument>> getArgumentEnum(int index) {
        // Only the comparison position has an enum class.
        if (index == 0) {
            return Comparison.class;
        } else {
            return null;
        }
    }

}
