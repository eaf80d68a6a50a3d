package se.tortevio.eslconfig.rnc;

import java.util.HashMap;
import java.util.Map;

/**
 * Converted text plus the field properties a conversion overrides, keyed by property name.
 */
public class ConversionResult {

    private String text;
    /**
     * The reference is final but the map is exposed, so overrides are added through the getter.
     */
    private final Map<String, Object> overriddenFieldProperties;

    /**
     * Starts with an empty, mutable override map.
     */
    public ConversionResult(String text) {
        this(text, new HashMap<>());
    }

    /**
     * Kept as given, not copied. A null map makes the getter return null, and an immutable map
     * rejects additions.
     */
    public ConversionResult(String text, Map<String, Object> overriddenFieldProperties) {
        this.text = text;
        this.overriddenFieldProperties = overriddenFieldProperties;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Map<String, Object> getOverriddenFieldProperties() {
        return overriddenFieldProperties;
    }
}
