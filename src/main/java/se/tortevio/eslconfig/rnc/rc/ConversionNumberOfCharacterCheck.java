/*
 * Replaces the input with a fixed text when its character count meets a chosen comparison against
 * a given length. Otherwise it returns the input unchanged. Argument 0 is a Comparison, argument 1
 * is the length as text and argument 2 is the replacement. A null input returns null, and a length
 * that does not parse as an integer is logged and raises RCEngineExecutionException.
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

public class ConversionNumberOfCharacterCheck implements Conversion {
    private static final Logger log = LogManager.getLogger(ConversionNumberOfCharacterCheck.class);

    @Override
    public int getNumArguments() {
        return 3;
    }

    @Override
    public EnumSet<ArgumentType> getArgumentType(int index) {
        RCHelper.indexChecker(getNumArguments(), index);
        // Positions are the comparison enum, the integer length and the replacement string, in
        // that order.
        if (index == 0) {
            return EnumSet.of(ArgumentType.ENUM);
        } else if (index == 1) {
            return EnumSet.of(ArgumentType.INTEGER);
        } else {
            return EnumSet.of(ArgumentType.STRING);
        }
    }

    @Override
    public String getName() {
        return "Length check";
    }

    @Override
    public String execute(String input, Map<ItemPropertyName, String> properties, Map<String, String> globalParameters, List<Object> arguments)
            throws RCEngineExecutionException {

        // Null input returns before any argument is read or validated.
        if (input == null) {
            return null;
        }
        RCHelper.validateArgumentsLength(this, arguments);

        Object arg0 = arguments.get(0);
        Comparison c = RCHelper.getEnumArgument(arg0, Comparison.class);

        Object arg1 = arguments.get(1);
        Integer numChars = null;
        try {
            // The argument is cast to String before parsing. Integer.parseInt accepts an optional
            // sign but no surrounding spaces or fraction, so " 5" and "5.0" both fail.
            numChars = Integer.parseInt((String) arg1);
        } catch (NumberFormatException e) {
            log.warn("L65159 : Unable to convert argument on index 1 to an integer, content: " + arg1.toString());
            // The failure is logged at warn level and also raised, so a caller sees the offending
            // content both ways.
            throw new RCEngineExecutionException("Unable to convert argument on index 1 to an integer, content: " + arg1.toString());
        }

        String arg2 = RCHelper.getStringArgument(arguments.get(2));

        switch (c) {
        case EQUALS:
            // String.length counts UTF-16 units, so a character outside the Basic Multilingual
            // Plane counts as two. With input "12345" and a length of 5, EQUALS returns the
            // replacement, while LESS_THAN returns the input.
            if (input.length() == numChars) {
                return RCHelper.getStringArgument(arg2);
            }
            break;
        case GREATER_EQUALS_THAN:
            if (input.length() >= numChars) {
                return RCHelper.getStringArgument(arg2);
            }
            break;
        case GREATER_THAN:
            if (input.length() > numChars) {
                return RCHelper.getStringArgument(arg2);
            }
            break;
        case LESS_EQUALS_THAN:
            if (input.length() <= numChars) {
                return RCHelper.getStringArgument(arg2);
            }
            break;
        case LESS_THAN:
            if (input.length() < numChars) {
                return RCHelper.getStringArgument(arg2);
            }
            break;
        // A comparison with no case here falls through, leaving the input unchanged.
        default:
            break;
        }
        return input;
    }

    @Override
    public String getDescription() {
        return "Check number of characters.";
    }

    @Override
    public String getArgumentName(int index) {
        RCHelper.indexChecker(getNumArguments(), index);
        switch (index) {
        case 0:
            return "Operator";
        case 1:
            return "Length";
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
            return "Length";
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
