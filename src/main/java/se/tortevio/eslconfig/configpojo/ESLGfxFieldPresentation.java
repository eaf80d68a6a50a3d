/*
 * Base for shape-based field presentations whose settings travel as a string map of GFX data.
 * Subclasses supply the shape type, the required field names and the color field names. The
 * helpers here parse ints, colors and booleans out of that map and write colors back as packed RGB
 * integers. validateEntry runs the reserved-name check, then the data check, and only then stamps
 * GFX_TYPE with the shape id before wrapping everything in a server entry.
 */
package se.tortevio.eslconfig.configpojo;

import java.awt.Color;
import java.io.Serializable;
import java.util.Map;

import lombok.EqualsAndHashCode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.pojo.error.PricerRuntimeException;
import se.tortevio.esl.image.shapes.DrawShape;
import se.tortevio.esl.image.shapes.ESLShapeType;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.ec.ECEslFieldPresGfxEntry;
import se.tortevio.serverapi.ec.EslMultiItemProperty;
import se.tortevio.serverapi.enums.RuleAggregation;
import se.tortevio.serverapi.exception.ApiConstraintViolationException;

@EqualsAndHashCode(callSuper = false)
public abstract class ESLGfxFieldPresentation extends ESLFieldPresentation implements DrawShape, HasDataSource, Serializable {
	
	private static final Logger log = LogManager.getLogger(ESLGfxFieldPresentation.class);
	private static final long serialVersionUID = 1L;

	protected abstract String[] getRequiredFields();
	public abstract void validate() throws ApiConstraintViolationException;
	public abstract ESLShapeType getShapeType();
	public abstract String[] getColorFields();
	
	public ESLGfxFieldPresentation(RuleAggregation ruleAggregationItemData, RuleAggregation ruleAggregationConvResult) {
		super(ruleAggregationItemData, ruleAggregationConvResult);
	}

	/**
	 * A missing key gives a null value, which parseInt rejects just like non-numeric text, so both
	 * cases end in a PricerRuntimeException that keeps the original exception as its cause.
	 */
	protected int getInt(Map<String, String> gfxData, String key) {
		String val = gfxData.get(key);						
		try {
			 return Integer.parseInt(val);
		} catch (NumberFormatException ex) {
			log.debug("L65118 : Internal error. Corrupt GFX data, expected clean integer got: " + val);
			throw new PricerRuntimeException("Internal error. Corrupt GFX data, expected clean integer got: " + val, ex);
		}
	}
	
	/**
	 * The color is built from the packed integer with alpha forced opaque. For example, "-65536"
	 * and "16711680" both decode to opaque red, because the top alpha byte is ignored.
	 */
	protected Color getColor(Map<String, String> gfxData, String key) {
		return new Color(getInt(gfxData, key));
	}
	
	/**
	 * Only "true", in any letter case, yields true. A missing key or any other text yields false
	 * instead of failing.
	 */
	protected boolean getBoolean(Map<String, String> gfxData, String key) {
		String val = gfxData.get(key);
		return Boolean.parseBoolean(val);
	}
	
	protected String serializeColor(Color c) {
		// getRGB includes the alpha byte, so opaque red is written as "-65536". getColor reads
		// that back as the same opaque red.
		return Integer.toString(c.getRGB());
	}
	
	/**
	 * The caller's gfxData map is changed in place, and that same map instance is handed to the
	 * new entry. The ordering and z-order values are passed through without checks.
	 */
	protected ECEslFieldPresGfxEntry validateEntry(ConfigId fieldId, Map<String, String> gfxData, int fieldOrderWithinView, int serverSideZorder, EslMultiItemProperty multiProp) throws ApiConstraintViolationException {
		
			validateRequiredFields();
			validateGfxData(gfxData);
			// This runs after both checks, so GFX_TYPE is never itself a checked field. Any
			// GFX_TYPE value the caller already put in the map is overwritten with the shape's id.
			gfxData.put("GFX_TYPE", Integer.toString(getShapeType().getId()));			
			return new ECEslFieldPresGfxEntry(fieldId, gfxData, fieldOrderWithinView, serverSideZorder, multiProp, getRuleAggregationItemData(), getRuleAggregationConvResult());
	}

	private void validateRequiredFields() {
		for (String required : getRequiredFields()) {			
			// The comparison ignores case, so a subclass listing "gfx_type" also fails. The throw
			// happens before any data is inspected.
			if (required.equalsIgnoreCase("GFX_TYPE")) {
				log.debug("L65117 : Internal error. Reserved field GFX_TYPE illegally used.");
				throw new PricerRuntimeException("Internal error. Reserved field GFX_TYPE illegally used.");
			}
		}
		
	}

	protected void validateGfxData(Map<String, String> gfxData) {
		for (String required : getRequiredFields()) {
			// HARDCODEDARG and ITEMPROPNAME may be absent. Any other missing field is logged at
			// debug level and does not stop validation.
			if (gfxData.get(required) == null && !required.equals("HARDCODEDARG") && !required.equals("ITEMPROPNAME")) {				
				log.debug("L65126 : Required GFX data field not found: " + required);
			
			}							
		}				
		if (gfxData.keySet().size() != gfxData.size()) {
			log.debug("L65119 : Internal error. GFX data contains extra field.");
			throw new PricerRuntimeException("Internal error. GFX data contains extra field.");
		}
	}	
}
