/*
 * Immutable pair from JSUtil.jsToInt: whether a conversion was found, and the int (0 otherwise).
 */
package se.tortevio.eslconfig.rnc.jsutil;

import lombok.Data;

@Data
public class JSNumberConversionResult {
	private final boolean foundConversion;
    private final int value;
}
