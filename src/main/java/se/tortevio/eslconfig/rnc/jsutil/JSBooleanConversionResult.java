/*
 * Immutable pair from JSUtil.jsToBoolean: whether a conversion was found, and the resulting value.
 */
package se.tortevio.eslconfig.rnc.jsutil;

import lombok.Data;

@Data
public class JSBooleanConversionResult {
	private final boolean foundConversion;
    private final boolean value;
}
