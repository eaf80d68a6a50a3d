/*
 * Holds the per-register field content for one ESL together with its display settings, and turns
 * millisecond timings into the small codes used for IR. A register's map must be registered with
 * addFieldData before addField writes into it. That map is stored by reference, so the caller and
 * this object share it. getFlashMode is derived from the flash field set unless hardFlashOff
 * overrides it, and getValueCheckString collapses all register content into one order-independent
 * string.
 */
package se.tortevio.eslconfig.configpojo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.beans.ConstructorProperties;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.serverapi.enums.ESLOrientation;

public class ESLFieldData implements Serializable {
    private static final Logger log = LogManager.getLogger(ESLFieldData.class);
    private static final long serialVersionUID = 1L;

    /**
     * Both flash times are in milliseconds and are read only through getIrFlashData.
     */
    private int flashOnTime;
    private int flashOffTime;
    /**
     * Forces the flash mode off regardless of the flash fields.
     */
    private boolean hardFlashOff = false;
    /**
     * Milliseconds; setScrollTimeInMs and setHardFlashOffScrollTime both write it, and the last
     * call wins.
     */
    private int scrollTime;
    private ESLOrientation eslOrientation;
    /**
     * If image is flipped 180 degree.
     */
    private boolean inverted;
    /**
     * A set, so adding the same field twice has no effect; any member makes getFlashMode return
     * FLASH_ANY unless hardFlashOff is set.
     */
    private final Set<ESLField> flashFields = new HashSet<>();
    /**
     * Keyed by register number; getRegisters and getValueCheckString both sort their output, so
     * insertion order does not affect them.
     */
    private final Map<Integer, Map<ESLField, EslFieldPresentationInfo>> fieldDataPerRegister = new LinkedHashMap<>();
    private boolean flashLed;
    private boolean forceLedOffTransmission;

    /**
     * Set the data for a particular register.
     * 
     * @param register  The register for the rendered data.
     * @param fieldData The content
     */
    @JsonIgnore
    public void addFieldData(int register, Map<ESLField, EslFieldPresentationInfo> fieldData) {
        // Replaces any map already stored for the register. The map is kept as passed, so it must
        // be mutable for addField to work.
        fieldDataPerRegister.put(register, fieldData);
    }

    /**
     * Get registers in ascending order.
     */
    @JsonIgnore
    public List<Integer> getRegisters() {
        // Sorting a copy leaves the map untouched; registers added as 3, 1, 2 come back as [1, 2,
        // 3].
        final List<Integer> result = new ArrayList<>(fieldDataPerRegister.keySet());
        Collections.sort(result);
        return result;
    }

    public Map<ESLField, EslFieldPresentationInfo> getFieldData(int register) {
        // Returns null for a register that was never set with addFieldData.
        return fieldDataPerRegister.get(register);
    }

    public void addField(int register, ESLField field, EslFieldPresentationInfo value) {
        Map<ESLField, EslFieldPresentationInfo> fieldDataForRegister = fieldDataPerRegister.get(register);
        // Calling addField for a register without a map is a usage error, so it is logged and
        // rejected instead of creating a map here.
        if (fieldDataForRegister == null) {
            final String errMsg = "Internal error, wrong usage of ESLFieldData API, please set register map before use.";
            log.error("L65064 : " + errMsg);
            throw new IllegalArgumentException(errMsg);
        }
        fieldDataForRegister.put(field, value);
    }

    public void addFlashFields(Collection<ESLField> fields) {
        // A null collection is ignored rather than treated as an error.
        if (fields != null) {
            flashFields.addAll(fields);
        }
    }

    public void addFlashField(ESLField field) {
        if (field != null) {
            flashFields.add(field);
        }
    }

    @JsonIgnore
    public FlashModes getFlashMode() {
        // hardFlashOff wins even when flash fields were added, so flashing stays off once it is
        // set.
        if (hardFlashOff) {
            return FlashModes.FLASH_OFF;
        } else if (flashFields.size() > 0) {
            return FlashModes.FLASH_ANY;
        } else {
            return FlashModes.FLASH_OFF;
        }
    }

    @JsonIgnore
    public int getFlashOnTime4Ir() {
        // The byte from getIrFlashData widens to int unchanged, because negative results are
        // clamped to 0 first.
        return getIrFlashData(flashOnTime);
    }

    @JsonIgnore
    public int getFlashOffTime4Ir() {
        return getIrFlashData(flashOffTime);
    }

    @JsonIgnore
    public void setFlashOffTimeInMs(int flashOffTime) {
        this.flashOffTime = flashOffTime;
    }

    @JsonIgnore
    public void setFlashOnTimeInMs(int flashOnTime) {
        this.flashOnTime = flashOnTime;
    }

    @JsonIgnore
    private byte getIrFlashData(int time) {
        // Counts whole 125 ms steps minus one: 500 ms gives 4 - 1 = 3, 125 ms gives 0, and
        // anything under 125 ms gives -1, which the check below turns into 0.
        byte result = (byte) (time / 125 - 1);
        if (result < 0) {
            return 0;
        } else {
            return result;
        }
    }

    @JsonIgnore
    public byte getScrollTime4Ir() {
        // Buckets the time into codes 0 to 5, rounding up to the next listed step: 1500 ms gives
        // 2, 4500 ms gives 5, and 0 or negative gives 0.
        if (scrollTime < 2000) {
            if (scrollTime < 1000) {
                if (scrollTime < 500) {
                    return 0; // 500ms
                } else {
                    return 1; // 1000ms
                }
            } else {
                return 2; // 2000ms
            }
        } else {
            if (scrollTime < 3000) {
                return 3; // 3000ms
            } else if (scrollTime < 4000) {
                return 4; // 4000ms
            } else {
                return 5; // 5000 ms
            }
        }
    }

    @JsonIgnore
    public void setScrollTimeInMs(int scrollTime) {
        this.scrollTime = scrollTime;
    }

    @JsonIgnore
    public String getValueCheckString() {
        // Each non-null entry becomes the field id followed by the value's toString. Because
        // toString prints only the text, overridden properties do not change the result. A field
        // that appears in two registers adds two strings.
        List<String> result = new ArrayList<>();
        for (final Map<ESLField, EslFieldPresentationInfo> register : fieldDataPerRegister.values()) {
            for (final Map.Entry<ESLField, EslFieldPresentationInfo> entry : register.entrySet()) {
                if (entry.getValue() != null) {
                    result.add(entry.getKey().getId().toString() + entry.getValue());
                }
            }
        }
        // Sorting makes the string independent of register and map iteration order, so equal
        // content always yields equal strings.
        Collections.sort(result);
        StringBuilder builder = new StringBuilder();
        for (final String val : result) {
            builder.append(val);
        }
        return builder.toString();
    }

    /**
     * Set hard flash off and the scroll time for the freezer.
     */
    @JsonIgnore
    public void setHardFlashOffScrollTime(int freezerScollTime) {
        // Sets the flag as well as the time; no method shown here clears hardFlashOff again.
        this.scrollTime = freezerScollTime;
        hardFlashOff = true;
    }

    public boolean isHardFlashOff() {
        return hardFlashOff;
    }

    public ESLOrientation getEslOrientation() {
        return eslOrientation;
    }

    public void setEslOrientation(ESLOrientation eslOrientation) {
        this.eslOrientation = eslOrientation;
    }

    public boolean isInverted() {
        return inverted;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public Set<ESLField> getFlashFields() {
        // Returns the live set, so changes made by callers alter getFlashMode.
        return flashFields;
    }

    public boolean isFlashLed() {
        return flashLed;
    }

    public void setFlashLed(boolean flashLed) {
        this.flashLed = flashLed;
    }

    public boolean isForceLedOffTransmission() {
        return forceLedOffTransmission;
    }

    public void setForceLedOffTransmission(boolean forceLedOffTransmission) {
        this.forceLedOffTransmission = forceLedOffTransmission;
    }

    /**
     * Pairs a field's text with property overrides. equals and hashCode compare both parts, while
     * toString shows only the text.
     */
    public static class EslFieldPresentationInfo {
        private String text;
        private Map<String, Object> overriddenProperties;

        @ConstructorProperties({"text", "overriddenProperties"})
        public EslFieldPresentationInfo(String text, Map<String, Object> overriddenProperties) {
            this.text = text;
            this.overriddenProperties = overriddenProperties;
        }

        public String getText() {
            return text;
        }

        public Map<String, Object> getOverriddenProperties() {
            return overriddenProperties;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setOverriddenProperties(Map<String, Object> overriddenProperties) {
            this.overriddenProperties = overriddenProperties;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof EslFieldPresentationInfo)) {
                return false;
            }
            EslFieldPresentationInfo other = (EslFieldPresentationInfo) o;
            // The reverse canEqual check lets a subclass refuse equality, keeping equals symmetric
            // between a base instance and a subclass instance.
            if (!other.canEqual(this)) {
                return false;
            }
            Object thisText = getText();
            Object otherText = other.getText();
            if (thisText == null ? otherText != null : !thisText.equals(otherText)) {
                return false;
            }
            Object thisProps = getOverriddenProperties();
            Object otherProps = other.getOverriddenProperties();
            if (thisProps == null ? otherProps != null : !thisProps.equals(otherProps)) {
                return false;
            }
            return true;
        }

        protected boolean canEqual(Object other) {
            return other instanceof EslFieldPresentationInfo;
        }

        @Override
        public int hashCode() {
            int result = 1;
            Object text = getText();
            // Hashes the same two fields that equals compares; a null field contributes 43, so
            // equal objects always share a hash.
            result = result * 59 + (text == null ? 43 : text.hashCode());
            Object props = getOverriddenProperties();
            result = result * 59 + (props == null ? 43 : props.hashCode());
            return result;
        }

        @Override
        public String toString() {
            // Leaves out overriddenProperties, and getValueCheckString relies on this output.
            return "ESLFieldData.EslFieldPresentationInfo(text=" + getText() + ")";
        }
    }

}
