package se.tortevio.eslconfig.factories;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.pojo.error.PricerRuntimeException;
import se.tortevio.esl.image.shapes.DrawShapeBarcode;
import se.tortevio.esl.image.shapes.DrawShapeImage;
import se.tortevio.esl.image.shapes.DrawShapeLine;
import se.tortevio.esl.image.shapes.DrawShapeRectangle;
import se.tortevio.esl.image.shapes.DrawShapeTextBox;
import se.tortevio.esl.image.shapes.ESLShapeType;
import se.tortevio.eslconfig.configpojo.ESLGfxFieldPresentation;
import se.tortevio.serverapi.ec.ECEslFieldPresGfxEntry;
import se.tortevio.serverapi.enums.RuleAggregation;

/**
 * This Factory should be used to produce the different shape types needed.
 *
 */
public class ShapeFactory {

	/**
	 * Shapes are built from the GFX_TYPE entry of the gfx data map, which holds the numeric type
	 * code as a String.
	 */
	private static final Logger log = LogManager.getLogger(ShapeFactory.class);

	/**
	 * Key of the shape type in the gfx data.
	 */
	public static final String GFX_TYPE = "GFX_TYPE";

	/**
	 * This method should be used to create a new instance of the shape based on
	 * the shape type in its gfx data.
	 * 
	 * @param pres
	 * @return
	 */
	public static ESLGfxFieldPresentation create(ECEslFieldPresGfxEntry pres, RuleAggregation ruleAggregationItemData,
			RuleAggregation ruleAggregationConvResult) {

		// The GFX_TYPE value must be present and be a decimal integer string; a missing value or
		// non-numeric text fails in Integer.parseInt, and a non-String value fails the cast.
		ESLShapeType type = ESLShapeType.resolve(Integer.parseInt(pres.getGfxData().get(GFX_TYPE)));

		// Line and Rectangle take no multi property; the other shapes get pres.getMultiProp() as
		// well.
		switch (type) {
		case Barcode:
			return new DrawShapeBarcode(pres.getGfxData(), pres.getMultiProp(), ruleAggregationItemData,
					ruleAggregationConvResult);
		case Line:
			return new DrawShapeLine(pres.getGfxData(), ruleAggregationItemData, ruleAggregationConvResult);
		case Rectangle:
			return new DrawShapeRectangle(pres.getGfxData(), ruleAggregationItemData, ruleAggregationConvResult);
		case TextBox:
			return new DrawShapeTextBox(pres.getGfxData(), pres.getMultiProp(), ruleAggregationItemData,
					ruleAggregationConvResult);
		case Image:
			return new DrawShapeImage(pres.getGfxData(), pres.getMultiProp(), ruleAggregationItemData,
					ruleAggregationConvResult);

		// Reached for any resolved type that has no case above.
		default:
			log.debug("L65120 : Internal error. Unhandled shape type: " + type);
			throw new PricerRuntimeException("Internal error. Unhandled shape type: " + type);

		}
	}
}
