package se.tortevio.esl.image.shapes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.tortevio.serverapi.enums.RuleAggregation.All;
import static se.tortevio.serverapi.enums.RuleAggregation.Any;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import se.tortevio.basesupport.pojo.error.PricerRuntimeException;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId;
import se.tortevio.eslconfig.configpojo.ESLGfxFieldPresentation;
import se.tortevio.eslconfig.factories.ShapeFactory;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.ec.ECEslFieldPresGfxEntry;
import se.tortevio.serverapi.ec.EslMultiItemProperty;
import se.tortevio.serverapi.enums.ViolationType;
import se.tortevio.serverapi.exception.ApiConstraintViolationException;

class ShapesTest {

	private static final List<Color> PALETTE = List.of(Color.BLACK, Color.WHITE, Color.RED);

	/**
	 * Reads the shape's gfx data back through ShapeFactory, as a configuration load does, checks
	 * the rebuilt shape gives the same gfx data, and returns a copy of that data.
	 */
	private static Map<String, String> assertRoundTrip(ESLGfxFieldPresentation shape) throws Exception {
		ECEslFieldPresGfxEntry entry = (ECEslFieldPresGfxEntry) shape.getRemotePresentation(new ConfigId(7), 0, 2, 3);
		ESLGfxFieldPresentation back = ShapeFactory.create(entry, entry.getRuleAggregationItemData(), entry.getRuleAggregationConvResult());
		assertEquals(shape.getClass(), back.getClass());
		assertEquals(entry, back.getRemotePresentation(new ConfigId(7), 0, 2, 3));
		return new HashMap<>(entry.getGfxData());
	}

	private static void assertRefusesNoDataSource(ESLGfxFieldPresentation shape) {
		ApiConstraintViolationException e = assertThrows(ApiConstraintViolationException.class, shape::validate);
		assertEquals(ViolationType.ERROR_BOTH_HARDCODED_AND_MULTIITEMPROP_CANNOT_BE_NULL, e.getErrorCause());
	}

	@Test
	void textBox() throws Exception {
		DrawShapeTextBox text = new DrawShapeTextBox(new Rectangle(1, 2, 30, 40), All, Any, PALETTE);
		assertRefusesNoDataSource(text);
		EslMultiItemProperty price = new EslMultiItemProperty();
		price.setItemPropertyId(new ItemPropertyId("PRICE", ItemPropertyId.ItemPropertySourceType.ITEM));
		text.setMultiProp(price);
		text.validate();
		text.setProperties(HorizontalAnchor.RIGHT, VerticalAnchor.BOTTOM, "Serif", 31, true, false, true, false, true, 90,
				true, false, true, Color.RED, Color.BLACK);
		assertEquals("PRICE", assertRoundTrip(text).get("ITEMPROPNAME"));
	}

	@Test
	void image() throws Exception {
		DrawShapeImage image = new DrawShapeImage(new Rectangle(1, 2, 30, 40), All, Any, PALETTE);
		assertRefusesNoDataSource(image);
		image.setHardValue("logo.png");
		image.validate();
		image.setProperties(false, 90, true, HorizontalAnchor.RIGHT, VerticalAnchor.TOP, true, true, Color.RED);
		assertRoundTrip(image);
		// Rotation 0 is left out of the gfx data and read back as 0.
		image.setRotate(0);
		assertNull(assertRoundTrip(image).get("ROTATE"));
	}

	@Test
	void barcode() throws Exception {
		DrawShapeBarcode barcode = new DrawShapeBarcode(BarcodeType.Code39, new Rectangle(1, 2, 30, 40), All, Any, PALETTE);
		assertRefusesNoDataSource(barcode);
		barcode.setHardValue("ABC");
		barcode.validate();
		barcode.setBarcodeProperties(BarcodeType.MSI, true, BarcodeAlignment.CENTER, 270, true, true, Color.RED, Color.WHITE, 2);
		assertRoundTrip(barcode);
	}

	@Test
	void line() throws Exception {
		DrawShapeLine line = new DrawShapeLine(new Point(1, 2), new Point(30, 4), All, Any, PALETTE);
		line.setProperties(7, LineEnding.ROUND, Color.RED);
		Map<String, String> gfx = assertRoundTrip(line);
		gfx.put("LINEENDING", "9");
		assertTrue(assertThrows(RuntimeException.class, () -> new DrawShapeLine(gfx, All, All)).getMessage().endsWith(": 9"));
		// Without a colour no COLOR is written, and none is read back.
		assertRoundTrip(new DrawShapeLine(new Point(1, 2), new Point(30, 4), All, Any, null));
	}

	@Test
	void rectangle() throws Exception {
		DrawShapeRectangle rect = new DrawShapeRectangle(new Rectangle(1, 2, 30, 40), All, Any, PALETTE);
		rect.setProperties(5, true, 12, true, Color.RED, Color.BLACK);
		Map<String, String> gfx = assertRoundTrip(rect);
		gfx.put("X", "ten");
		assertThrows(PricerRuntimeException.class, () -> ShapeFactory.create(new ECEslFieldPresGfxEntry(new ConfigId(7), gfx, 0, 0, null, All, All), All, All));
	}
}
