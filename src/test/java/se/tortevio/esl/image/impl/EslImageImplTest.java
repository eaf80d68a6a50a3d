/*
 * Tests EslImageImpl.getDMImage by building a PRICE view with one graphics field of each shape
 * type, generating its field data with ESLFieldGenerator, rendering it on a 296x128 three-colour
 * DM driver and checking single pixels. The image file is read through a FolderFileService on a
 * temporary folder, so the tests can point the image field at a file that exists or one that does
 * not. Further tests check that a 90 degree orientation swaps the sizes and that an inverted view
 * flips every colour bit.
 */
package se.tortevio.esl.image.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.tortevio.serverapi.enums.RuleAggregation.All;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import se.tortevio.basesupport.file.FolderFileService;
import se.tortevio.basesupport.pojo.iteminfo.Item;
import se.tortevio.commons.enums.EslDisplayType;
import se.tortevio.esl.image.shapes.BarcodeType;
import se.tortevio.esl.image.shapes.DrawShapeBarcode;
import se.tortevio.esl.image.shapes.DrawShapeImage;
import se.tortevio.esl.image.shapes.DrawShapeLine;
import se.tortevio.esl.image.shapes.DrawShapeRectangle;
import se.tortevio.esl.image.shapes.DrawShapeTextBox;
import se.tortevio.esl.type.DeviceCapabilities;
import se.tortevio.esl.type.EslDriverType;
import se.tortevio.eslalert.InMemoryAlertService;
import se.tortevio.eslconfig.ESLFieldGenerator;
import se.tortevio.eslconfig.configpojo.ESLField;
import se.tortevio.eslconfig.configpojo.ESLFieldData;
import se.tortevio.eslconfig.configpojo.ESLGfxFieldPresentation;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.eslconfig.configpojo.ESLProduct;
import se.tortevio.eslconfig.configpojo.ESLType;
import se.tortevio.eslconfig.configpojo.ESLView;
import se.tortevio.eslconfig.factories.ConversionFactoryImpl;
import se.tortevio.eslconfig.factories.InMemoryGlobalParameterFactory;
import se.tortevio.eslconfig.factories.RulesFactoryImpl;
import se.tortevio.esllicense.RefusingLicenseService;
import se.tortevio.pricerlabel.service.InMemoryFlashLedKeepAliveService;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.enums.ESLOrientation;
import se.tortevio.serverapi.enums.FieldPresentationType;
import se.tortevio.serverapi.enums.ViewType;

class EslImageImplTest {

	private static final List<Color> PALETTE = List.of(Color.BLACK, Color.WHITE, Color.RED);
	/**
	 * Colours as packed ARGB ints, the form BufferedImage.getRGB returns.
	 */
	private static final int RED = Color.RED.getRGB(), BLACK = Color.BLACK.getRGB(), WHITE = Color.WHITE.getRGB();

	/**
	 * Renders a PRICE view with one field of each shape type on a 296x128 three-colour driver; the
	 * image field shows the file named imageName, and the folder holds a dark red logo.png.
	 */
	private static BufferedImage render(Path dir, ESLOrientation orientation, boolean inverted, String imageName) throws Exception {
		BufferedImage png = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = png.createGraphics();
		// A dark red, not pure red, so the check below shows that the image is mapped to the
		// palette's nearest colour.
		g.setColor(new Color(200, 30, 30));
		g.fillRect(0, 0, 4, 4);
		g.dispose();
		ImageIO.write(png, "png", dir.resolve("logo.png").toFile());

		EslDriverType driver = new EslDriverType();
		driver.setDisplayType(EslDisplayType.DM);
		driver.setNoOfPages(8);
		driver.setYScreenDPI(72);
		driver.setDmLabelScreenResolution(new Dimension(296, 128));
		driver.setColorPalette(PALETTE);
		// The product must hold the type and the model so the generator can reach the driver from
		// the model.
		ESLProduct product = new ESLProduct("product");
		product.addEslType(new ESLType(1, false, driver));
		ESLModel model = new ESLModel(new ConfigId(1), "model", 0, 0, 0, orientation, 0, 0, 0, false);
		product.addEslModel(model);
		ESLView view = new ESLView(new ConfigId(1), "price", ViewType.PRICE, inverted);

		// The rectangle covers x 10..70 and y 10..50 and is filled red with a black outline from
		// the palette.
		DrawShapeRectangle rect = new DrawShapeRectangle(new Rectangle(10, 10, 60, 40), All, All, PALETTE);
		rect.setFilled(true);
		rect.setBgColor(Color.RED);
		// A horizontal line at y 30 from x 0 to 80, crossing the rectangle.
		DrawShapeLine line = new DrawShapeLine(new Point(0, 30), new Point(80, 30), All, All, PALETTE);
		// The text's palette is red and white, so its glyphs are counted as red pixels below.
		DrawShapeTextBox text = new DrawShapeTextBox(new Rectangle(80, 5, 100, 40), All, All, List.of(Color.RED, Color.WHITE));
		text.setHardValue("88");
		text.setFontSize(24);
		DrawShapeImage image = new DrawShapeImage(new Rectangle(190, 5, 40, 40), All, All, PALETTE);
		image.setHardValue(imageName);
		DrawShapeBarcode barcode = new DrawShapeBarcode(BarcodeType.Code128, new Rectangle(20, 75, 200, 50), All, All, PALETTE);
		barcode.setHardValue("TORTEVIO");
		List<ESLGfxFieldPresentation> shapes = List.of(line, rect, text, image, barcode);
		for (int i = 0; i < shapes.size(); i++) {
			ESLField field = new ESLField(new ConfigId(i + 1), FieldPresentationType.Gfx, 0);
			field.setServerSideZorder(-i); // painted in reverse list order: the line over the rectangle
			field.addPresentation(shapes.get(i));
			view.addField(field);
		}
		model.addView("IPF", view);

		// The item has no properties, so the fields show only the hard values set on the shapes.
		ESLFieldData fd = new ESLFieldGenerator(new RulesFactoryImpl(), new ConversionFactoryImpl(),
				new InMemoryGlobalParameterFactory(), new InMemoryFlashLedKeepAliveService(), new RefusingLicenseService(),
				new InMemoryAlertService()).generateESLData(null, model, view,
						ESLFieldGenerator.LinkOrderMapBuilder.build(new Item(null, Map.of(), null)), null, null, null, false, null, false);
		DeviceCapabilities caps = new DeviceCapabilities();
		caps.setDefaultDriver(driver);
		// The capabilities carry only the default driver, which gives the image size and palette.
		return new EslImageImpl(new FolderFileService(dir)).getDMImage(caps, fd);
	}

	@Test
	void rendersEachShapeWhereItsGfxDataPutsItInItsColour(@TempDir Path dir) throws Exception {
		BufferedImage img = render(dir, ESLOrientation.DEGREES_0, false, "logo.png");
		assertEquals(296, img.getWidth());
		assertEquals(128, img.getHeight());
		// (40,40) is inside the rectangle and off the line, so it shows the fill.
		assertEquals(RED, img.getRGB(40, 40)); // rectangle fill
		assertEquals(BLACK, img.getRGB(11, 40)); // rectangle outline
		assertEquals(BLACK, img.getRGB(40, 30)); // line, above the rectangle
		// At x 5 the line is outside the rectangle, and four rows lower the background is white.
		assertEquals(BLACK, img.getRGB(5, 30));
		assertEquals(WHITE, img.getRGB(5, 34));
		assertEquals(RED, img.getRGB(210, 25)); // image, reduced to the palette's red
		// (280,20) lies outside every shape's box, so it stays white.
		assertEquals(WHITE, img.getRGB(280, 20));
		int textRed = 0;
		// The loop spans the text box exactly, x 80 to 180 and y 5 to 45.
		for (int x = 80; x < 180; x++) {
			for (int y = 5; y < 45; y++) {
				textRed += img.getRGB(x, y) == RED ? 1 : 0;
			}
		}
		assertTrue(textRed > 20, "text pixels: " + textRed);
		// The whole image is decoded as one bitmap, so nothing painted over the barcode area may
		// spoil it.
		int[] argb = img.getRGB(0, 0, 296, 128, null, 0, 296);
		assertEquals("TORTEVIO", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(296, 128, argb)))).getText());
	}

	@Test
	void rotatedViewSwapsTheSize(@TempDir Path dir) throws Exception {
		BufferedImage img = render(dir, ESLOrientation.DEGREES_90, false, "logo.png");
		// At 90 degrees the 296x128 screen is rendered as 128x296.
		assertEquals(128, img.getWidth());
		assertEquals(296, img.getHeight());
	}

	@Test
	void invertedViewGivesTheInvertedImage(@TempDir Path dir) throws Exception {
		BufferedImage plain = render(dir, ESLOrientation.DEGREES_0, false, "logo.png");
		BufferedImage inverted = render(dir, ESLOrientation.DEGREES_0, true, "logo.png");
		for (int x = 0; x < 296; x++) {
			for (int y = 0; y < 128; y++) {
				// XOR with 0xFFFFFF flips the RGB bits and keeps alpha: red 0xFFFF0000 becomes
				// 0xFF00FFFF.
				assertEquals(plain.getRGB(x, y) ^ 0xFFFFFF, inverted.getRGB(x, y));
			}
		}
	}

	@Test
	void missingImageFileDrawsNothing(@TempDir Path dir) throws Exception {
		BufferedImage img = render(dir, ESLOrientation.DEGREES_0, false, "missing.png");
		// With no file to read, the image box stays white and the other shapes are drawn as usual.
		assertEquals(WHITE, img.getRGB(210, 25));
		assertEquals(RED, img.getRGB(40, 40));
	}
}
