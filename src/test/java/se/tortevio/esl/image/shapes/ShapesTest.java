/*
 * Checks the Gfx shape types in two ways. The first tests set each shape's properties and require
 * validate to refuse a shape with neither a hard value nor an item property. They then push the
 * gfx data through ShapeFactory and back with assertRoundTrip, and require malformed data to be
 * rejected. The later tests bind a shape to a 72 DPI drawing on a white canvas, paint it, and
 * check single pixels or count inked columns.
 */
package se.tortevio.esl.image.shapes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.tortevio.serverapi.enums.RuleAggregation.All;
import static se.tortevio.serverapi.enums.RuleAggregation.Any;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import se.tortevio.basesupport.pojo.error.PricerRuntimeException;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId;
import se.tortevio.esl.type.EslDriverType;
import se.tortevio.eslconfig.configpojo.ESLFieldData;
import se.tortevio.eslconfig.configpojo.ESLGfxFieldPresentation;
import se.tortevio.eslconfig.factories.ShapeFactory;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.ec.ECEslFieldPresGfxEntry;
import se.tortevio.serverapi.ec.EslMultiItemProperty;
import se.tortevio.serverapi.enums.ViolationType;
import se.tortevio.serverapi.exception.ApiConstraintViolationException;

class ShapesTest {

	/**
	 * The shapes and the canvas driver share these three colours, so each colour a test sets is
	 * one the drawing holds.
	 */
	private static final List<Color> PALETTE = List.of(Color.BLACK, Color.WHITE, Color.RED);

	/**
	 * Reads the shape's gfx data back through ShapeFactory, as a configuration load does, checks
	 * the rebuilt shape gives the same gfx data, and returns a copy of that data.
	 */
	private static Map<String, String> assertRoundTrip(ESLGfxFieldPresentation shape) throws Exception {
		// The ConfigId and numeric arguments are the same on both calls, so any difference between
		// the two entries comes from the shape itself.
		ECEslFieldPresGfxEntry entry = (ECEslFieldPresGfxEntry) shape.getRemotePresentation(new ConfigId(7), 0, 2, 3);
		// The rule aggregations are taken from the entry, so the rebuilt shape keeps the ones the
		// original was given.
		ESLGfxFieldPresentation back = ShapeFactory.create(entry, entry.getRuleAggregationItemData(), entry.getRuleAggregationConvResult());
		assertEquals(shape.getClass(), back.getClass());
		assertEquals(entry, back.getRemotePresentation(new ConfigId(7), 0, 2, 3));
		// Copied so that callers such as line() and rectangle() can edit the map without changing
		// the entry.
		return new HashMap<>(entry.getGfxData());
	}

	private static void assertRefusesNoDataSource(ESLGfxFieldPresentation shape) {
		// validate has to throw and report this cause; any other exception or cause fails the
		// test.
		ApiConstraintViolationException e = assertThrows(ApiConstraintViolationException.class, shape::validate);
		assertEquals(ViolationType.ERROR_BOTH_HARDCODED_AND_MULTIITEMPROP_CANNOT_BE_NULL, e.getErrorCause());
	}

	@Test
	void textBox() throws Exception {
		DrawShapeTextBox text = new DrawShapeTextBox(new Rectangle(1, 2, 30, 40), All, Any, PALETTE);
		// The shape has no hard value and no item property yet.
		assertRefusesNoDataSource(text);
		EslMultiItemProperty price = new EslMultiItemProperty();
		price.setItemPropertyId(new ItemPropertyId("PRICE", ItemPropertyId.ItemPropertySourceType.ITEM));
		// An item property alone is enough for validate to pass.
		text.setMultiProp(price);
		text.validate();
		// Sets right and bottom anchors, Serif at 31, a 90 degree rotation and red and black
		// colours, so the round trip carries set values and not only what the constructor gave.
		text.setProperties(HorizontalAnchor.RIGHT, VerticalAnchor.BOTTOM, "Serif", 31, true, false, true, false, true, 90,
				true, false, true, Color.RED, Color.BLACK);
		// The item property's name is written under ITEMPROPNAME.
		assertEquals("PRICE", assertRoundTrip(text).get("ITEMPROPNAME"));
	}

	@Test
	void image() throws Exception {
		DrawShapeImage image = new DrawShapeImage(new Rectangle(1, 2, 30, 40), All, Any, PALETTE);
		assertRefusesNoDataSource(image);
		// A hard value alone is enough for validate to pass.
		image.setHardValue("logo.png");
		image.validate();
		// The rotation is 90 here; it is reset to 0 below to check how a zero rotation is stored.
		image.setProperties(false, 90, true, HorizontalAnchor.RIGHT, VerticalAnchor.TOP, true, true, Color.RED);
		assertRoundTrip(image);
		// Rotation 0 is left out of the gfx data and read back as 0.
		image.setRotate(0);
		assertNull(assertRoundTrip(image).get("ROTATE"));
	}

	@Test
	void barcode() throws Exception {
		// Created as Code39; setBarcodeProperties then passes MSI as its type.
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
		// Sets a LINEENDING code the shape does not know. Building from the map must then fail
		// with a message that ends with the bad value.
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
		// A coordinate that is not a number; ShapeFactory must throw rather than build a shape.
		gfx.put("X", "ten");
		// The entry is built directly from the edited map, with All for both aggregations.
		assertThrows(PricerRuntimeException.class, () -> ShapeFactory.create(new ECEslFieldPresGfxEntry(new ConfigId(7), gfx, 0, 0, null, All, All), All, All));
	}

	/** A white image of the given size, with a 72 DPI drawing of PALETTE bound to the shape. */
	private static BufferedImage canvas(ESLGfxFieldPresentation shape, int w, int h) {
		EslDriverType driver = new EslDriverType();
		driver.setYScreenDPI(72);
		driver.setColorPalette(PALETTE);
		// The drawing gives the shape its driver, at 72 DPI with the shared palette. Field data
		// and file service are null, since each paint call below passes the value itself.
		shape.setDrawing(new DmDrawing(new Dimension(w, h), null, null, driver));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		// Painted white first, so any dark or red pixel found later was drawn by the shape.
		g.fillRect(0, 0, w, h);
		g.dispose();
		return img;
	}

	private static BufferedImage paintText(DrawShapeTextBox text, int w, int h, String value) {
		BufferedImage img = canvas(text, w, h);
		Graphics2D g = img.createGraphics();
		// The value is passed as presentation info with no overridden properties.
		text.paint(g, false, new ESLFieldData.EslFieldPresentationInfo(value, null));
		g.dispose();
		return img;
	}

	/**
	 * Counts the columns holding at least one dark pixel. The low byte of an RGB value is blue, so
	 * black (0) and red (0) count and white (255) does not. The break stops at the first hit, so a
	 * column counts once however many pixels it inks.
	 */
	private static int inkedColumns(BufferedImage img) {
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				if ((img.getRGB(x, y) & 0xff) < 128) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	@Test
	void imageEnlargedWithoutAntiAliasingFillsTheScaledRect() {
		DrawShapeImage image = new DrawShapeImage(new Rectangle(0, 0, 10, 10), All, Any, PALETTE);
		BufferedImage red = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
		Graphics2D r = red.createGraphics();
		r.setColor(Color.RED);
		r.fillRect(0, 0, 10, 10);
		r.dispose();
		for (boolean scale2fit : new boolean[] {true, false}) {
			image.setScale2fit(scale2fit);
			BufferedImage img = canvas(image, 20, 20);
			Graphics2D g = img.createGraphics();
			// A scale of 2.0 stretches the 10x10 shape over the 20x20 canvas. So (19,19), the last
			// pixel, is red only if the enlarged image reaches the far corner in both scale2fit
			// modes.
			image.paint(g, false, 2.0, red, null);
			g.dispose();
			assertEquals(Color.RED.getRGB(), img.getRGB(19, 19), "scale2fit " + scale2fit);
		}
	}

	@Test
	void textShrunkToFitKeepsTheSmallerFontWhenAlsoSqueezed() {
		DrawShapeTextBox shrink = new DrawShapeTextBox(new Rectangle(0, 0, 100, 40), All, Any, PALETTE);
		shrink.setProperties(HorizontalAnchor.LEFT, VerticalAnchor.TOP, "SansSerif", 30, false, false, false, false, false, 0,
				false, true, false, Color.BLACK, Color.WHITE);
		DrawShapeTextBox both = new DrawShapeTextBox(new Rectangle(0, 0, 100, 40), All, Any, PALETTE);
		both.setProperties(HorizontalAnchor.LEFT, VerticalAnchor.TOP, "SansSerif", 30, false, false, false, false, false, 0,
				false, true, true, Color.BLACK, Color.WHITE);
		// The two boxes differ only in the last flag; equal inked column counts mean that setting
		// it as well leaves the text at the shrunken size.
		assertEquals(inkedColumns(paintText(shrink, 100, 40, "ABCDEFGH")), inkedColumns(paintText(both, 100, 40, "ABCDEFGH")));
	}

	@Test
	void wrappedTextAt90DegreesBreaksAtTheBoxHeight() {
		DrawShapeTextBox oneLine = new DrawShapeTextBox(new Rectangle(0, 0, 60, 200), All, Any, PALETTE);
		oneLine.setProperties(HorizontalAnchor.LEFT, VerticalAnchor.TOP, "SansSerif", 16, false, false, false, false, false, 90,
				false, false, false, Color.BLACK, Color.WHITE);
		DrawShapeTextBox wrapped = new DrawShapeTextBox(new Rectangle(0, 0, 60, 200), All, Any, PALETTE);
		// Same as oneLine but with the wrap flag set.
		wrapped.setProperties(HorizontalAnchor.LEFT, VerticalAnchor.TOP, "SansSerif", 16, false, false, false, false, false, 90,
				true, false, false, Color.BLACK, Color.WHITE);
		// The text fits along the 200 high box, so wrapping keeps it on one line.
		assertEquals(inkedColumns(paintText(oneLine, 60, 200, "AB CD EF")), inkedColumns(paintText(wrapped, 60, 200, "AB CD EF")));
	}

	@Test
	void scriptOverrideWithoutValueKeepsTheDefault() {
		// Each colour key is present but null, so the shapes must fall back to their configured
		// colours.
		Map<String, Object> noColour = new HashMap<>();
		noColour.put("FGCOLOR", null);
		noColour.put("BGCOLOR", null);
		noColour.put("FILLCOLOR", null);
		DrawShapeRectangle rect = new DrawShapeRectangle(new Rectangle(0, 0, 10, 10), All, Any, PALETTE);
		rect.setProperties(2, false, 0, true, Color.BLACK, Color.RED);
		BufferedImage img = canvas(rect, 10, 10);
		rect.paint(img.createGraphics(), false, new ESLFieldData.EslFieldPresentationInfo("true", noColour));
		// Red is the colour the rectangle was given, so the null overrides did not clear it.
		assertEquals(Color.RED.getRGB(), img.getRGB(5, 5));

		DrawShapeImage image = new DrawShapeImage(new Rectangle(0, 0, 10, 10), All, Any, PALETTE);
		image.setProperties(true, 0, false, HorizontalAnchor.LEFT, VerticalAnchor.TOP, false, true, Color.RED);
		img = canvas(image, 10, 10);
		// No image is passed, and the red centre comes from the colour set on the shape above.
		image.paint(img.createGraphics(), false, 1.0, null, new ESLFieldData.EslFieldPresentationInfo("logo.png", noColour));
		assertEquals(Color.RED.getRGB(), img.getRGB(5, 5));

		DrawShapeBarcode barcode = new DrawShapeBarcode(BarcodeType.Code128, new Rectangle(0, 0, 100, 40), All, Any, PALETTE);
		img = canvas(barcode, 100, 40);
		barcode.paint(img.createGraphics(), false, new ESLFieldData.EslFieldPresentationInfo("ABC", noColour));
		// The barcode has no colours set, and its pixel at the left edge, mid height, is still
		// black.
		assertEquals(Color.BLACK.getRGB(), img.getRGB(0, 20));
	}
}
