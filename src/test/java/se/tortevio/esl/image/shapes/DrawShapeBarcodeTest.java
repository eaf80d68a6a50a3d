/*
 * Tests DrawShapeBarcode by painting each barcode type into a 320x120 box at (40,20) on a white
 * 400x160 image and reading the pixels back, either as rows of bars and gaps or by decoding with
 * ZXing. Beyond checking that every type draws, the tests show that the MSI checksum type changes
 * the bars, that an override passed with the value replaces the configured checksum type, that
 * alignment and a 90 degree turn keep the code inside the box, and that wrong-length numeric data
 * paints nothing.
 */
package se.tortevio.esl.image.shapes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.common.HybridBinarizer;

import se.tortevio.eslconfig.configpojo.ESLFieldData;

class DrawShapeBarcodeTest {

	private static DrawShapeBarcode shape(BarcodeType type) {
		return new DrawShapeBarcode(type, new Rectangle(40, 20, 320, 120), null, null, List.of(Color.BLACK, Color.WHITE));
	}

	private static BufferedImage paint(DrawShapeBarcode shape, String text) {
		return paint(shape, text, null);
	}

	private static BufferedImage paint(DrawShapeBarcode shape, String text, Map<String, Object> overrides) {
		BufferedImage img = new BufferedImage(400, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 400, 160);
		// The value and the override map are passed together as the presentation info, as the
		// renderer does for a field.
		shape.paint(g, false, new ESLFieldData.EslFieldPresentationInfo(text, overrides));
		g.dispose();
		return img;
	}

	/** The middle row as bars (1) and spaces (0). */
	private static String row(BufferedImage img) {
		// Row 80 is the middle of the box: 20 + 120 / 2.
		return row(img, 80);
	}

	private static String row(BufferedImage img, int y) {
		StringBuilder sb = new StringBuilder();
		for (int x = 0; x < img.getWidth(); x++) {
			// The blue byte stands in for brightness; black and white give 0 and 255, so 128
			// splits them.
			sb.append((img.getRGB(x, y) & 0xff) < 128 ? '1' : '0');
		}
		return sb.toString();
	}

	private static String decode(BufferedImage img) throws Exception {
		LuminanceSource src = new LuminanceSource(img.getWidth(), img.getHeight()) {
			@Override
			public byte[] getRow(int y, byte[] row) {
				row = new byte[getWidth()];
				for (int x = 0; x < row.length; x++) {
					// The cast keeps the blue byte, which for a black and white image serves as
					// the luminance.
					row[x] = (byte) img.getRGB(x, y);
				}
				return row;
			}

			@Override
			public byte[] getMatrix() {
				byte[] m = new byte[getWidth() * getHeight()];
				for (int y = 0; y < getHeight(); y++) {
					System.arraycopy(getRow(y, null), 0, m, y * getWidth(), getWidth());
				}
				return m;
			}
		};
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(src))).getText();
	}

	@Test
	void paintsEveryTypeAndDecodesBack() throws Exception {
		Map<BarcodeType, String> data = Map.of(BarcodeType.Code39, "ABC123", BarcodeType.Code128, "ABC-123",
				BarcodeType.INT, "123456", BarcodeType.UPCA, "01234567890", BarcodeType.UPCE, "123456",
				BarcodeType.EAN13, "4006381333931", BarcodeType.EAN8, "96385074", BarcodeType.QR, "https://tortevio.se/x",
				BarcodeType.DATAMATRIX, "HELLO", BarcodeType.MSI, "1234");
		// Each type must put at least one bar on the middle row.
		for (BarcodeType type : BarcodeType.values()) {
			assertTrue(row(paint(shape(type), data.get(type))).contains("1"), type.name());
		}
		// A 13-digit EAN is cut to 12 and its check digit recomputed by the encoder.
		for (BarcodeType type : List.of(BarcodeType.EAN13, BarcodeType.Code128, BarcodeType.QR)) {
			assertEquals(data.get(type), decode(paint(shape(type), data.get(type))), type.name());
		}
		Set<String> msi = new HashSet<>();
		// Checksum types 0 to 4, with the checksum flag on for all but 0; five distinct rows show
		// each type changes the bars.
		for (int checksumType = 0; checksumType <= 4; checksumType++) {
			DrawShapeBarcode s = shape(BarcodeType.MSI);
			s.setBarcodeProperties(BarcodeType.MSI, false, BarcodeAlignment.LEFT, 0, false, checksumType > 0, Color.BLACK, Color.WHITE, checksumType);
			msi.add(row(paint(s, "1234")));
		}
		assertEquals(5, msi.size());
	}

	@Test
	void scriptOverridesTheChecksumType() {
		DrawShapeBarcode mod10 = shape(BarcodeType.MSI);
		mod10.setBarcodeProperties(BarcodeType.MSI, false, BarcodeAlignment.LEFT, 0, false, true, Color.BLACK, Color.WHITE, 1);
		DrawShapeBarcode mod11 = shape(BarcodeType.MSI);
		mod11.setBarcodeProperties(BarcodeType.MSI, false, BarcodeAlignment.LEFT, 0, false, true, Color.BLACK, Color.WHITE, 2);
		// A shape set to checksum type 1 but given the override 2 must paint exactly what a shape
		// set to type 2 paints.
		assertEquals(row(paint(mod11, "80523")), row(paint(mod10, "80523", Map.of("CHECKSUMTYPE", 2))));
	}

	@Test
	void alignsAndRotatesWithinTheBox() {
		DrawShapeBarcode s = shape(BarcodeType.Code128);
		s.setAlignment(BarcodeAlignment.RIGHT);
		// The box's right edge is 40 + 320 - 1 = 359.
		assertEquals(359, row(paint(s, "ABC-123")).lastIndexOf('1'));
		s.setAlignment(BarcodeAlignment.CENTER);
		String centered = row(paint(s, "ABC-123"));
		// The left margin (first bar minus 40) and the right margin (359 minus last bar) may
		// differ by at most one pixel.
		assertEquals(centered.indexOf('1') - 40, 359 - centered.lastIndexOf('1'), 1);
		// At 90 degrees the bars run across the box: a row is one bar or one gap over the whole width.
		s.setBarcodeProperties(BarcodeType.Code128, false, BarcodeAlignment.LEFT, 90, true, false, Color.BLACK, Color.WHITE, 0);
		BufferedImage rotated = paint(s, "ABC-123");
		StringBuilder column = new StringBuilder();
		for (int y = 20; y < 140; y++) {
			// Columns 40 to 360 are the box's own width.
			String r = row(rotated, y).substring(40, 360);
			assertTrue(r.matches("0+|1+"), r);
			column.append(r.charAt(0));
		}
		// Down the box's first column the code must show a bar, then a gap, then a bar again.
		assertTrue(column.toString().matches("1.*0.*1.*"), column.toString());
	}

	@Test
	void refusesNumericDataOfWrongLength() {
		// "12345" is not a valid length for EAN-13, so no black pixel is drawn and indexOf gives
		// -1.
		assertEquals(-1, row(paint(shape(BarcodeType.EAN13), "12345")).indexOf('1'));
	}
}
