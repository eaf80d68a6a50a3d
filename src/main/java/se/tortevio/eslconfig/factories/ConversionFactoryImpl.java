/*
 * Keeps one shared instance of each built-in conversion, registered in the constructor, in a map
 * keyed by the conversion's fully qualified class name. getConversion returns that same instance
 * on every call and throws IllegalArgumentException for an unknown name, while conversionExist
 * answers the same question without throwing. getAllConversions returns an immutable copy of the
 * registered instances, so callers cannot add or remove conversions through it.
 */
package se.tortevio.eslconfig.factories;

import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.eslconfig.rnc.Conversion;
import se.tortevio.eslconfig.rnc.rc.ConversionAddContent;
import se.tortevio.eslconfig.rnc.rc.ConversionAddDecimalPoint;
import se.tortevio.eslconfig.rnc.rc.ConversionAlternativeDataSource;
import se.tortevio.eslconfig.rnc.rc.ConversionGetToken;
import se.tortevio.eslconfig.rnc.rc.ConversionGlobalParameterBasedCalculations;
import se.tortevio.eslconfig.rnc.rc.ConversionHashMap;
import se.tortevio.eslconfig.rnc.rc.ConversionItemPropBasedCalculations;
import se.tortevio.eslconfig.rnc.rc.ConversionNumberOfCharacterCheck;
import se.tortevio.eslconfig.rnc.rc.ConversionNumericValueCheck;
import se.tortevio.eslconfig.rnc.rc.ConversionPadWithCharacter;
import se.tortevio.eslconfig.rnc.rc.ConversionRegexpReplace;
import se.tortevio.eslconfig.rnc.rc.ConversionRemoveLeadingCharacter;
import se.tortevio.eslconfig.rnc.rc.ConversionRemoveLeadingNumberOfCharacters;
import se.tortevio.eslconfig.rnc.rc.ConversionRemoveLeadingZeroes;
import se.tortevio.eslconfig.rnc.rc.ConversionRemoveTrailingCharacter;
import se.tortevio.eslconfig.rnc.rc.ConversionRemoveTrailingZeroes;
import se.tortevio.eslconfig.rnc.rc.ConversionReplaceNull;
import se.tortevio.eslconfig.rnc.rc.ConversionReturnFraction;
import se.tortevio.eslconfig.rnc.rc.ConversionReturnInteger;
import se.tortevio.eslconfig.rnc.rc.ConversionRoundToNumberOfDecimals;
import se.tortevio.eslconfig.rnc.rc.ConversionScriptlet;
import se.tortevio.eslconfig.rnc.rc.ConversionStringBitMap;
import se.tortevio.eslconfig.rnc.rc.ConversionToLower;
import se.tortevio.eslconfig.rnc.rc.ConversionToUpper;

public class ConversionFactoryImpl implements ConversionFactory {

	private static final Logger log = LogManager.getLogger(ConversionFactoryImpl.class);
	/**
	 * Keys are from getClass().getName(), so lookups must use the fully qualified name, with
	 * package, not the simple class name.
	 */
	private Map<String, Conversion> convs = new HashMap<String, Conversion>();
	
	/**
	 * A conversion type not registered here is unknown to this factory: getConversion rejects its
	 * name and getAllConversions leaves it out.
	 */
	public ConversionFactoryImpl() {
		addConversion(new ConversionRemoveLeadingZeroes());
		addConversion(new ConversionAddContent());
		addConversion(new ConversionNumberOfCharacterCheck());
		addConversion(new ConversionRemoveTrailingZeroes());
		addConversion(new ConversionRegexpReplace());
		addConversion(new ConversionRemoveLeadingCharacter());
		addConversion(new ConversionRemoveLeadingNumberOfCharacters());
		addConversion(new ConversionRemoveTrailingCharacter());
		addConversion(new ConversionGlobalParameterBasedCalculations());
		addConversion(new ConversionReturnFraction());
		addConversion(new ConversionReturnInteger());
		addConversion(new ConversionPadWithCharacter());
		addConversion(new ConversionItemPropBasedCalculations());
		addConversion(new ConversionRoundToNumberOfDecimals());
		addConversion(new ConversionNumericValueCheck());
		addConversion(new ConversionAddDecimalPoint());
		addConversion(new ConversionGetToken());
		addConversion(new ConversionHashMap());
		addConversion(new ConversionStringBitMap());
		addConversion(new ConversionAlternativeDataSource());
		addConversion(new ConversionReplaceNull());
		addConversion(new ConversionToLower());
		addConversion(new ConversionToUpper());
		addConversion(new ConversionScriptlet());
	}
	
	private void addConversion(final Conversion c) {
		// Because the key is the class name, registering a second instance of the same class would
		// replace the first.
		convs.put(c.getClass().getName(), c);
	}
	
	@Override
	public Conversion getConversion(final String clazz) {
		final Conversion conv = convs.get(clazz);
		
		// The missing name is logged at debug level before the exception, so it also shows in the
		// log.
		if(conv==null) {
			log.debug("L65044 : Requesting conversion wich is not available: "+clazz);
			throw new IllegalArgumentException("Requesting conversion wich is not available: "+clazz);
		}
		
		return conv;
	}

	@Override
	public List<Conversion> getAllConversions() {
		// HashMap gives no defined order, so the list order need not match the registration order
		// in the constructor.
		return new ImmutableList.Builder<Conversion>().addAll(convs.values()).build();
	}

	@Override
	public boolean conversionExist(final String clazz) {
		// Same lookup as getConversion, but an unknown name gives false instead of an exception.
		return convs.get(clazz)!=null;
	}
}
