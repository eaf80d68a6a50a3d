/*
 * Checks JSUtil's conversion of script values. jsToInt is expected to drop the fraction of "3.9"
 * and 2.7, and to report failure with 0 for "abc". jsToBoolean is expected to read "0" and 0.5 as
 * false and "TRUE" as true, and to fail on null; each result pairs a success flag with its value.
 */
package se.tortevio.eslconfig.rnc.jsutil;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class JSUtilTest {

	@Test
	void convertsScriptValuesToIntAndBoolean() {
		assertEquals(new JSNumberConversionResult(true, 3), JSUtil.jsToInt("3.9"));
		assertEquals(new JSNumberConversionResult(true, 2), JSUtil.jsToInt(2.7d));
		assertEquals(new JSNumberConversionResult(false, 0), JSUtil.jsToInt("abc"));
		assertEquals(new JSBooleanConversionResult(true, false), JSUtil.jsToBoolean("0"));
		assertEquals(new JSBooleanConversionResult(true, true), JSUtil.jsToBoolean("TRUE"));
		assertEquals(new JSBooleanConversionResult(true, false), JSUtil.jsToBoolean(0.5d));
		assertEquals(new JSBooleanConversionResult(false, false), JSUtil.jsToBoolean(null));
	}
}
