package se.tortevio.eslconfig.rnc.jsutil;

public class JSUtil {
	
	/**
	 * Converts a value returned by a JavaScript engine to an int.
	 *
	 * @param jsNumber the js number
	 * @return The result found together with a value 0 if it could not be extracted
	 */
	public static JSNumberConversionResult jsToInt(Object jsNumber) {
		int value = 0;
		boolean found = false;
		if (jsNumber instanceof Number) {
			found = true;
			// Fractions are truncated, e.g. 2.7 gives 2, and large values wrap as intValue does.
			value = ((Number) jsNumber).intValue();
		} else if (jsNumber instanceof String) {
            try {
            	// Parsing as a double first accepts strings like "3.9", which truncate toward zero
            	// to 3.
            	value = (int) Double.parseDouble((String) jsNumber);
            	found = true;
            } catch (NumberFormatException e) {
            	// Nothing to do
            }
        }
		return new JSNumberConversionResult(found, value);
	}
	
	/**
	 * Converts a value returned by a JavaScript engine to a boolean.
	 *
	 * @param jsBoolean the js boolean
	 * @return The result found together with a value false if it could not be extracted
	 */
	public static JSBooleanConversionResult jsToBoolean(Object jsBoolean) {
		boolean value = false;
		boolean found = false;
		if (jsBoolean instanceof Boolean) {
			found = true;
			value = (Boolean) jsBoolean;
		} else if (jsBoolean instanceof String) {
			try {
				double number = Double.parseDouble((String) jsBoolean);
				// Numeric strings are true only when positive, so "0" and "-1" are false.
				value = number > 0;
				found = true;
			} catch (NumberFormatException e) {
				// Nothing to do
			}
			// Any string that is not a number still counts as found; Boolean.parseBoolean gives
			// true only for "true" ignoring case.
			if (!found) {
				// Normal boolean parse
				value = Boolean.parseBoolean((String) jsBoolean);
				found = true;
			}
		} else if (jsBoolean instanceof Number) {
			found = true;
			// A fractional number below 1, such as 0.5, truncates to 0 and so is false.
			value = ((Number) jsBoolean).intValue() > 0;
        }
		return new JSBooleanConversionResult(found, value);
	}
	
}
