/*
 * Lets an implementer return a map of overridden field property values keyed by String.
 */
package se.tortevio.eslconfig.rnc.rc;

import java.util.Map;

public interface OverridesFieldProperties {

	Map<String, Object> getOverriddenFieldProperties();
}
