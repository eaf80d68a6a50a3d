/*
 * Checks the drawing layer that turns generated field data into output. fieldData runs the real
 * field generator over a PRICE view with one Gfx field per shape. DmDrawing and OverlayDrawing
 * wrap that data with a file service over a temporary folder. Each test then checks one output:
 * the per-shape data map, printing through PrintableDrawing, PNG export, or JSON serialisation and
 * sizing in points.
 */
package se.tortevio.esl.image.shapes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.tortevio.serverapi.enums.RuleAggregation.All;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.tortevio.basesupport.file.FolderFileService;
import se.tortevio.basesupport.pojo.file.FileContentWrapper;
import se.tortevio.basesupport.pojo.iteminfo.Item;
import se.tortevio.esl.image.PrintableDrawing;
import se.tortevio.esl.type.EslDriverType;
import se.tortevio.eslalert.InMemoryAlertService;
import se.tortevio.eslconfig.ESLFieldGenerator;
import se.tortevio.eslconfig.configpojo.ESLField;
import se.tortevio.eslconfig.configpojo.ESLFieldData;
import se.tortevio.eslconfig.configpojo.ESLGfxFieldPresentation;
import se.tortevio.eslconfig.configpojo.ESLView;
import se.tortevio.eslconfig.factories.ConversionFactoryImpl;
import se.tortevio.eslconfig.factories.InMemoryGlobalParameterFactory;
import se.tortevio.eslconfig.factories.RulesFactoryImpl;
import se.tortevio.esllicense.RefusingLicenseService;
import se.tortevio.pricerlabel.service.InMemoryFlashLedKeepAliveService;
import se.tortevio.serialization.CustomObjectMapper;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.enums.ESLOrientation;
import se.tortevio.serverapi.enums.FieldPresentationType;
import se.tortevio.serverapi.enums.ViewType;

class DrawingTest {

	/**
	 * Shared by the shapes and by the driver in dmDrawing, so red painted by a shape is a colour
	 * the drawing's palette holds.
	 */
	private static final List<Color> PALETTE = List.of(Color.BLACK, Color.WHITE, Color.RED);

	/** The field data the generator gives for a PRICE view holding one Gfx field per shape. */
	private static ESLFieldData fieldData(ESLGfxFieldPresentation... shapes) {
		ESLView view = new ESLView(new ConfigId(1), "price", ViewType.PRICE, false);
		for (int i = 0; i < shapes.length; i++) {
			// Field ids run from 1 in argument order, and link order 0 ties each field to the one
			// item passed below.
			ESLField field = new ESLField(new ConfigId(i + 1), FieldPresentationType.Gfx, 0);
			field.addPresentation(shapes[i]);
			view.addField(field);
		}
		// The barcode, model, links, ESL properties and priority are all null, and the item has no
		// properties, yet the tests below still find data for each shape.
		return new ESLFieldGenerator(new RulesFactoryImpl(), new ConversionFactoryImpl(),
				new InMemoryGlobalParameterFactory(), new InMemoryFlashLedKeepAliveService(), new RefusingLicenseService(),
				new InMemoryAlertService()).generateESLData(null, null, view,
						ESLFieldGenerator.LinkOrderMapBuilder.build(new Item(null, Map.of(), null)), null, null, null, false, null, false);
	}

	/**
	 * Filled with a red background, so every pixel inside it reads as pure red. With no rules
	 * attached, the two aggregation arguments have nothing to combine.
	 */
	private static DrawShapeRectangle redBox(int x, int y, int w, int h) {
		DrawShapeRectangle rect = new DrawShapeRectangle(new Rectangle(x, y, w, h), All, All, PALETTE);
		rect.setFilled(true);
		rect.setBgColor(Color.RED);
		return rect;
	}

	/**
	 * A 296x128 drawing whose driver has 72 DPI and the shared palette; files named by shapes are
	 * read from dir through FolderFileService.
	 */
	private static DmDrawing dmDrawing(Path dir, ESLFieldData fd) {
		EslDriverType driver = new EslDriverType();
		driver.setYScreenDPI(72);
		driver.setColorPalette(PALETTE);
		return new DmDrawing(new Dimension(296, 128), fd, new FolderFileService(dir), driver);
	}

	@Test
	void shapeDataMapGivesEachShapeItsDataAndImagesFromTheFileService(@TempDir Path dir) throws Exception {
		// Arbitrary bytes that the data map must return byte for byte.
		byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
		Files.write(dir.resolve("logo.png"), png);
		DrawShapeRectangle rect = redBox(10, 10, 60, 40);
		DrawShapeImage image = new DrawShapeImage(new Rectangle(0, 0, 40, 40), All, All, PALETTE);
		image.setHardValue("logo.png");
		DrawShapeImage missing = new DrawShapeImage(new Rectangle(0, 0, 40, 40), All, All, PALETTE);
		missing.setHardValue("missing.png");

		Map<DrawShape, Object> map = dmDrawing(dir, fieldData(rect, image, missing)).getShapeDataMap();
		// One entry per shape: the rectangle's presentation info with text "true", the image's
		// file content, and a kept key with a null value for the image whose file is absent.
		assertEquals(3, map.size());
		assertEquals("true", ((ESLFieldData.EslFieldPresentationInfo) map.get(rect)).getText());
		assertArrayEquals(png, ((FileContentWrapper) map.get(image)).getData());
		assertTrue(map.containsKey(missing));
		assertNull(map.get(missing));
	}

	@Test
	void printableDrawingPrintsTheOverlayScaledToPointsOnOnePage(@TempDir Path dir) throws Exception {
		// Overlay units are tenths of a millimetre: the box at 100..400 x 100..300 lands at 28..113 x 28..85 points.
		OverlayDrawing overlay = new OverlayDrawing(new Dimension(50, 40), fieldData(redBox(100, 100, 300, 200)), new FolderFileService(dir));
		// A white 300x200 page. (70,56) lies inside the expected 28..113 x 28..85 box and
		// (200,120) lies outside it.
		BufferedImage page = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 300, 200);
		// Index 1 is past the only page, so print returns NO_SUCH_PAGE, and the still white pixel
		// shows it drew nothing.
		assertEquals(Printable.NO_SUCH_PAGE, new PrintableDrawing(overlay).print(g, new PageFormat(), 1));
		assertEquals(Color.WHITE.getRGB(), page.getRGB(70, 56));
		assertEquals(Printable.PAGE_EXISTS, new PrintableDrawing(overlay).print(g, new PageFormat(), 0));
		g.dispose();
		assertEquals(Color.RED.getRGB(), page.getRGB(70, 56));
		assertEquals(Color.WHITE.getRGB(), page.getRGB(200, 120));
	}

	@Test
	void exportPngWritesTheDrawingAtItsSize(@TempDir Path dir) throws Exception {
		// The box spans 10..70 x 10..50, so (40,30) is its centre.
		DmDrawing drawing = dmDrawing(dir, fieldData(redBox(10, 10, 60, 40)));
		File file = dir.resolve("label.png").toFile();
		DrawingExportUtil.exportPng(drawing, file);
		BufferedImage img = ImageIO.read(file);
		assertEquals(296, img.getWidth());
		assertEquals(128, img.getHeight());
		assertEquals(Color.RED.getRGB(), img.getRGB(40, 30));
		// Nothing is read back here; the call only has to complete without throwing.
		DrawingExportUtil.exportPngToDevNull(drawing);
	}

	@Test
	void rotatedSizeSurvivesJsonAndScaledOverlaySizeGoesIntoPoints() throws Exception {
		ESLFieldData fd = new ESLFieldData();
		fd.setEslOrientation(ESLOrientation.DEGREES_90);
		EslDriverType driver = new EslDriverType();
		driver.setYScreenDPI(72);
		CustomObjectMapper mapper = new CustomObjectMapper();
		// Written as a DmDrawing and read back as the Drawing supertype. With the 90 degree
		// orientation, the 296x128 size comes back as 128x296, with width and height swapped.
		Drawing back = mapper.readValue(mapper.writeValueAsString(new DmDrawing(new Dimension(296, 128), fd, null, driver)), Drawing.class);
		assertEquals(new Dimension(128, 296), back.getSize());
		// 50x40 tenths of a millimetre at scale 2 is 1000x800, which is 283x227 points.
		assertEquals(new Dimension(283, 227), new OverlayDrawing(new Dimension(50, 40), 2, new ESLFieldData(), null).getSizeInPoints());
	}
}
