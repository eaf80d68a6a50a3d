/*
 * Translates the input through a lookup table stored as text in a global parameter. The parameter
 * value is split into pairs by a one-character pair delimiter, and each pair is split into key and
 * value by a one-character key/value delimiter. The table is rebuilt from the parameter on every
 * call. An input that is not a key yields an empty string rather than the input.
 */
package se.tortevio.eslconfig.rnc.rc;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.ArgumentType;
import se.tortevio.eslconfig.rnc.Conversion;
import se.tortevio.eslconfig.rnc.EnumArgument;
import se.tortevio.eslconfig.rnc.RCHelper;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;

public class ConversionHashMap implements Conversion {
    @Override
    public int getNumArguments() {
        return 3;
    }

    @Override
    public Set<ArgumentType> getArgumentType(int index) {
        RCHelper.indexChecker(getNumArguments(), index);
        // Index 0 names the global parameter, and every other index, covering both delimiters,
        // takes a string.
        if (index == 0) {
            return EnumSet.of(ArgumentType.GLOBAL_PARAMETER);
        } else {
            return EnumSet.of(ArgumentType.STRING);
        }
    }

    @Override
    public String getArgumentName(int index) {
        // This method and getArgumentDescription skip the index check and return null for any
        // index outside 0 to 2.
        switch (index) {
        case 0:
            return "Global Parameter";
        case 1:
            return "Pair Delimiter";
        case 2:
            return "Key/Value Delimiter";
        default:
            return null;
        }
    }

    @Override
    public String getArgumentDescription(int index) {
        switch (index) {
        case 0:
            return "Global parameter containing the translation";
        case 1:
            return "Pair delimiter character";
        case 2:
            return "Key/Value delimiter character";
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
        return null;
    }

    @Override
    public String getName() {
        return "Return mapped value";
    }

    @Override
    public String getDescription() {
        return "Map the input string using a map specified in a global parameter";
    }

    @Override
    public String execute(String input, Map<ItemPropertyName, String> properties, Map<String, String> globalParameters, List<Object> arguments)
            throws RCEngineExecutionException {
        // Null input returns before the parameter lookup, so a missing parameter goes unreported
        // in that case.
        if (input == null) {
            return null;
        }

        // Get argument 0 as a global parameter and retrieve its string value
        String arg0 = RCHelper.getStringArgument(arguments.get(0));
        // A name that is not present in globalParameters fails the conversion.
        String value = globalParameters.get(arg0);
        if (value == null) {
            throw new RCEngineExecutionException("Global parameter not found: " + arg0);
        }

        // Get arguments 1 and 2 as delimiters and check that they are 1 character each
        String arg1 = RCHelper.getStringArgument(arguments.get(1));
        // A delimiter must be exactly one character. An empty or longer string raises the same
        // error as a null one.
        if (arg1 == null || arg1.length() != 1) {
            throw new RCEngineExecutionException("Invalid delimiter");
        }
        String pairDelimiter = arg1.substring(0, 1);
        String arg2 = RCHelper.getStringArgument(arguments.get(2));
        if (arg2 == null || arg2.length() != 1) {
            throw new RCEngineExecutionException("Invalid delimiter");
        }
        String kvDelimiter = arg2.substring(0, 1);

        // split the value using arg1 (pairs) and arg 2 (key/values), then create the map
        Map<String, String> map = new HashMap<String, String>();
        // splitPreserveAllTokens keeps empty tokens, so the value "A=1;B=2;;C", split on ';',
        // gives the pairs "A=1", "B=2", "" and "C".
        String[] pairs = StringUtils.splitPreserveAllTokens(value, pairDelimiter);
        for (String pair : pairs) {
            String[] kv = StringUtils.splitPreserveAllTokens(pair, kvDelimiter);
            // Only pairs that split into exactly two parts are stored. "C" (one part) and "D=4=5"
            // (three parts) are dropped, while "E=" maps E to an empty string. A repeated key
            // keeps its last value.
            if (kv.length == 2) {
                map.put(kv[0], kv[1]);
            }
        }

        // return the mapped value
        String output = map.get(input);
        // For the example table, input "A" returns "1" and input "C" returns "", because its pair
        // was dropped.
        return output == null ? "" : output;
    }
}
