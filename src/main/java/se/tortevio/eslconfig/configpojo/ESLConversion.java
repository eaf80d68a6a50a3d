/*
 * Holds one configured conversion: a conversion name plus an ordered argument list, where each
 * argument's position is its argument index. createArguments fills that list with defaults from a
 * Conversion definition. getAllRemoteArguments turns the list into server API entries. verify
 * checks the name and argument count against a ConversionFactory and applies extra checks to
 * scriptlet conversions. The getter and setter expose the mutable list itself, while
 * getAllArguments returns an immutable copy.
 */
package se.tortevio.eslconfig.configpojo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.eslconfig.factories.ConversionFactory;
import se.tortevio.eslconfig.rnc.ArgumentType;
import se.tortevio.eslconfig.rnc.Conversion;
import se.tortevio.eslconfig.rnc.rc.ConversionScriptlet;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.ec.ECEslConversionArgumentEntry;
import se.tortevio.serverapi.enums.ViolationType;
import se.tortevio.serverapi.exception.RuleConversionSetupViolation;

@ToString
public class ESLConversion implements Serializable {

    private static final Logger log = LogManager.getLogger(ESLConversion.class);

    private static final long serialVersionUID = 1L;

    /**
     * Looked up by name in ConversionFactory; verify also treats the conversion as a scriptlet
     * when this contains the ConversionScriptlet simple class name anywhere.
     */
    @Getter
    @Setter
    private String clazz;

    @Getter
    @Setter
    private List<ESLConversionArgument> arguments;

    @JsonCreator
    public ESLConversion(@JsonProperty("clazz") String clazz) {
        this.clazz = clazz;
        arguments = new ArrayList<>();
    }

    // Creates empty arguments as placeholders.
    public void createArguments(Conversion conversion) {
        // Replaces any existing arguments, and the loop adds exactly getNumArguments placeholders.
        arguments = new ArrayList<>(conversion.getNumArguments());
        for (int i = 0; i < conversion.getNumArguments(); i++) {
            // Empty string when the definition allows an empty argument at index i, otherwise
            // null; a null text with a null item property makes getValue on that argument throw
            // until it is replaced.
            String value = conversion.getAllowEmptyArgument(i) ? "" : null;
            // Boolean arguments default to false.
            if (conversion.getArgumentType(i).contains(ArgumentType.BOOLEAN)) {
                // Overrides the choice above, so a boolean argument is never null even when empty
                // is not allowed.
                value = "false";
            }
            arguments.add(new ESLConversionArgument(value, null));
        }
    }

    @JsonIgnore
    public List<ESLConversionArgument> getAllArguments() {
        // A new copy on each call, so callers cannot change the list through it; Guava's
        // ImmutableList rejects null elements, so a null entry in arguments makes this throw.
        return new ImmutableList.Builder<ESLConversionArgument>().
                addAll(arguments).
                build();
    }

    public void addArgument(ESLConversionArgument arg) {
        arguments.add(arg);
    }

    public void removeArgument(ESLConversionArgument arg) {
        // ESLConversionArgument does not override equals, so this removes the first entry
        // identical to arg, and later arguments shift down one index.
        arguments.remove(arg);
    }

    /**
     * Index i becomes each entry's argument ordinal, while fieldId, ownedBy and presScrollSeq are
     * copied unchanged into every entry; an empty list gives an empty result.
     */
    public List<ECEslConversionArgumentEntry> getAllRemoteArguments(ConfigId fieldId, int ownedBy, int presScrollSeq) {
        List<ECEslConversionArgumentEntry> result = new ArrayList<>();
        for (int i = 0; i < arguments.size(); i++) {
            ESLConversionArgument arg = arguments.get(i);
            result.add(new ECEslConversionArgumentEntry(
                    fieldId,
                    ownedBy,
                    i,
                    arg.getArgument(),
                    arg.getItempropertyId(),
                    presScrollSeq));
        }
        return result;
    }

    /**
     * Checks run in order and stop at the first failure, which is logged as a warning and thrown
     * with its violation type: unknown name, then argument count mismatch, then scriptlet rules.
     * Example: a conversion needing 3 arguments with 2 configured fails the count check.
     */
    public void verify(ConversionFactory convsFactory) throws RuleConversionSetupViolation {

        if (!convsFactory.conversionExist(getClazz())) {
            log.warn("L65048 : Trying to validate conversion. Error when trying to find specified conversion: " + getClazz());
            throw new RuleConversionSetupViolation("Trying to validate conversion. Error when trying to find specified conversion: " + getClazz(), ViolationType.ERROR_CONVERSION_DOES_NOT_EXIST);
        }

        Conversion conv = convsFactory.getConversion(getClazz());
        if (conv.getNumArguments() != getAllArguments().size()) {
            log.warn("L65049 : Trying to validate conversion:" + getClazz() + " Conversion requires <" + conv.getNumArguments() + "> arguments only <" + getAllArguments().size() + "> specified.");
            throw new RuleConversionSetupViolation("Trying to validate conversion:" + getClazz() + " Conversion requires <" + conv.getNumArguments() + "> arguments only <" + getAllArguments().size() + "> specified.", ViolationType.ERROR_CONVERSION_ARGUMENT);
        }

        String scriptletName = ConversionScriptlet.class.getSimpleName();
        if (clazz.indexOf(scriptletName) != -1) {
            if (arguments.size() != 1) {
                log.warn("L67236 : Trying to validate conversion:" + getClazz() + " Unexpected number of arguments for the Scriptlet Conversion. Expected 1, found: " + arguments.size());
                throw new RuleConversionSetupViolation("Trying to validate conversion:" + getClazz() + " Unexpected number of arguments for the Scriptlet Conversion. Expected 1, found: " + arguments.size(), ViolationType.ERROR_CONVERSION_ARGUMENT);
            }
            String script = arguments.get(0).getArgument();
            if (script == null || script.isEmpty()) {
                log.warn("L67234 : Trying to validate conversion:" + getClazz() + " Unexpected script size, the script was empty");
                throw new RuleConversionSetupViolation("Trying to validate conversion:" + getClazz() + " Unexpected script size, the script was empty", ViolationType.ERROR_CONVERSION_ARGUMENT);
            }
            // Lower-casing makes the match case-insensitive, so ImportPackage or NEWINSTANCE is
            // rejected, as is any script holding these letters inside a longer word.
            if (script.toLowerCase().indexOf("newinstance") != -1 || script.toLowerCase().indexOf("importclass") != -1 || script.toLowerCase().indexOf("importpackage") != -1) {
                log.warn("L67235 : Trying to validate conversion:" + getClazz() + " The script conatins illegal tokens, the following tokens are not allowed for security reasons, newInstance, importClass or importPackage.");
                throw new RuleConversionSetupViolation("Trying to validate conversion:" + getClazz() + " The script conatins illegal tokens, the following tokens are not allowed for security reasons, newInstance, importClass or importPackage.", ViolationType.ERROR_CONVERSION_ARGUMENT);

            }
        }
    }

    public void setArgument(int i, ESLConversionArgument arg) {
        // Replaces in place; an index outside the list makes List.set throw.
        arguments.set(i, arg);
    }
}
