/*
 * Pads the input to a target length with a single character, on the right when the boolean
 * argument is true and on the left otherwise. Argument 0 is the length as text, argument 1 is the
 * pad character and argument 2 is the append flag. A null input returns null. An empty pad string
 * is logged and leaves the input unchanged, while a longer string is logged and only its first
 * character is used.
 */
package se.tortevio.eslconfig.rnc.rc;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.ArgumentType;
import se.tortevio.eslconfig.rnc.Conversion;
import se.tortevio.eslconfig.rnc.EnumArgument;
import se.tortevio.eslconfig.rnc.RCHelper;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;

public class ConversionPadWithCharacter implements Conversion {

    private static final Logger log = LogManager.getLogger(ConversionPadWithCharacter.class);

    @Override
    public int getNumArguments() {
        return 3;
    }

    @Override
    public Set<ArgumentType> getArgumentType(int index) {
        RCHelper.indexChecker(getNumArguments(), index);
        // Positions are length, character and append flag. Any index past 2 that reaches the final
        // branch gets null.
        if (index == 0) {
            return EnumSet.of(ArgumentType.INTEGER);
        } else if (index == 1) {
            return EnumSet.of(ArgumentType.STRING);
        } else if (index == 2) {
            return EnumSet.of(ArgumentType.BOOLEAN);
        } else {
            return null;
        }
    }

    @Override
    public String getArgumentName(int index) {
        RCHelper.indexChecker(getNumArguments(), index);
        if (index == 0) {
            return "Length";
        } else if (index == 1) {
            return "Character";
        } else if (index == 2) {
            return "Append";
        } else {
            return null;
        }
    }

    @Override
    public String getArgumentDescription(int index) {
        RCHelper.indexChecker(getNumArguments(), index);
        if (index == 0) {
            return "Pad to length.";
        } else if (index == 1) {
            return "With Character";
        } else if (index == 2) {
            return "Append instead of prepend";
        } else {
            return null;
        }
    }

    @Override
    public boolean getAllowEmptyArgument(int index) {
        return false;
    }

    @Override
    public String getName() {
        return "Pad with character";
    }

    @Override
    public String getDescription() {
        return "Pads the input up to the specified length with the specified character";
    }

    @Override
    public String execute(String input, Map<ItemPropertyName, String> properties, Map<String, String> globalParameters, List<Object> arguments)
            throws RCEngineExecutionException {
        // Null input returns before argument validation.
        if (input == null) {
            return null;
        }

        // Validate number of arguments
        RCHelper.validateArgumentsLength(this, arguments);

        // Get pad to length argument
        Integer padToLength = RCHelper.getIntArgument(RCHelper.getStringArgument(arguments.get(0)));

        // Get pad with character
        String c = RCHelper.getStringArgument(arguments.get(1));
        // A multi-character argument such as "ab" still pads, using 'a'.
        if (c.length() > 1) {
            log.warn("L65263 : Conversion ConversionPadWithCharacter got multiple character argument, only using first character");
        }
        // An empty pad string returns the input as is, because there is no character to take in
        // the next step.
        if (c.length() == 0) {
            log.warn("L65262 : Conversion ConversionPadWithCharacter got zero length argument to pad with, no change");
            return input;
        }
        // The first char is taken, so a character outside the Basic Multilingual Plane contributes
        // only its first UTF-16 unit.
        char padWith = c.toCharArray()[0];

        // Either append (boolean true) or prepend (boolean false)
        boolean append = RCHelper.getBooleanArgument(arguments.get(2));

        // StringUtils pads only up to the target size and never truncates, so an input already
        // that long is returned as is. With "42", a length of 5 and '0', appending gives "42000"
        // and prepending gives "00042".
        if (append) {
            return StringUtils.rightPad(input, padToLength, padWith);
        } else {
            return StringUtils.leftPad(input, padToLength, padWith);
        }

    }

    @Override
    public Class<? extends Enum<? extends EnumArgument>> getArgumentEnum(int index) {
        // No position of this conversion takes an enum.
        return null;
    }
}
