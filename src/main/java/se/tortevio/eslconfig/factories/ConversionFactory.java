/*
 * Looks up a conversion by class name, lists all conversions, and tests whether a name exists.
 */
package se.tortevio.eslconfig.factories;

import java.util.List;

import se.tortevio.eslconfig.rnc.Conversion;

public interface ConversionFactory {

	public Conversion getConversion(final String conversionClass);
	
	public List<Conversion> getAllConversions();
	
	public boolean conversionExist(final String clazz);
	
}
