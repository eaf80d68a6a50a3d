/*
 * Tests how SegmentFieldBoxing finds the rectangle of each segment field and of the LED in a
 * segment type's image, and how SegmentBoxingCachingFactory reuses results. The type is built in
 * code, written to JSON and read back, so the tests see it in the form in which it arrives from a
 * server. Boxes are checked at the image's own width of 40, at half width 20, and for a view other
 * than PRICE; a type without an image must be refused.
 */
package se.tortevio.esl.image.boxing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import se.tortevio.configuration.SegmentImageDriver;
import se.tortevio.configuration.SegmentPoint;
import se.tortevio.esl.type.DeviceCapabilities;
import se.tortevio.pricerlabel.driver.DeviceFile;
import se.tortevio.pricerlabel.driver.SegmentFieldName;
import se.tortevio.pricerlabel.driver.SegmentFieldNameImpl;
import se.tortevio.serialization.CustomObjectMapper;
import se.tortevio.serverapi.enums.ViewType;

class SegmentFieldBoxingTest {

	/**
	 * Field names given to the device file below; the boxes are looked up by these same names.
	 */
	private static final SegmentFieldName PRICE = new SegmentFieldNameImpl("PRICE");
	private static final SegmentFieldName UNIT = new SegmentFieldNameImpl("UNIT");

	private static SegmentPoint pt(double x, double y) {
		return new SegmentPoint(x, y);
	}

	/** 40x20 white image: PRICE = segments 0 and 1, UNIT = segment 2, a red LED; as read back from JSON. */
	private static DeviceCapabilities segmentType(boolean withImage) throws Exception {
		BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 40, 20);
		g.setColor(Color.BLACK);
		g.fillRect(2, 2, 4, 8);
		g.fillRect(8, 2, 4, 8);
		g.fillRect(20, 2, 8, 4);
		g.setColor(Color.RED);
		g.fillRect(30, 12, 6, 6);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		DeviceCapabilities caps = new DeviceCapabilities();
		caps.setEslTypeId(7);
		caps.setSegmentImage(withImage ? png.toByteArray() : null);
		caps.setSegmentImageDriver(new SegmentImageDriver(new SegmentImageDriver.Led(pt(31, 13)),
				List.of(List.of(pt(3, 3)), List.of(pt(9, 4), pt(10, 8)), List.of(pt(21, 3)))));
		// PRICE is made of segments 0 and 1 and UNIT of segment 2, so each field's box is the
		// union of its segments' shapes.
		caps.setDeviceFile(new DeviceFile(Map.of(PRICE, new DeviceFile.DeviceField(new int[][] {{0}, {1}}),
				UNIT, new DeviceFile.DeviceField(new int[][] {{2}}))));
		CustomObjectMapper mapper = new CustomObjectMapper();
		// The round trip through CustomObjectMapper means the tests run on the deserialised copy,
		// not on the object built above.
		return mapper.readValue(mapper.writeValueAsString(caps), DeviceCapabilities.class);
	}

	@Test
	void boxesSegmentFieldsAndLedAtOwnAndHalfWidth() throws Exception {
		DeviceCapabilities caps = segmentType(true);
		SegmentBoxingCachingFactory factory = new SegmentBoxingCachingFactory();
		SegmentFieldBoxing full = factory.getSegmentFieldBoxing(caps, 40, ViewType.PRICE);
		// PRICE joins the bars at x 2..6 and 8..12, both at y 2..10, giving x 2, y 2, width 10,
		// height 8.
		assertEquals(new Rectangle(2, 2, 10, 8), full.getSegmentFieldBox(PRICE).getRectangle());
		assertEquals(new Rectangle(20, 2, 8, 4), full.getSegmentFieldBox(UNIT).getRectangle());
		assertEquals(new Rectangle(30, 12, 6, 6), full.getSegmentFieldBox(SegmentFieldName.LED).getRectangle());
		// The point (22,3) lies only inside UNIT's box at x 20..28, y 2..6.
		assertEquals(List.of(UNIT), full.getSegmentFieldBoxes(22, 3).stream().map(SegmentFieldBox::getFieldName).toList());
		// The point (15,15) lies in no box, so the list is empty.
		assertTrue(full.getSegmentFieldBoxes(15, 15).isEmpty());

		SegmentFieldBoxing half = new SegmentFieldBoxing(caps, 20, ViewType.PRICE);
		// Half width scales every value by 0.5: PRICE (2,2,10,8) becomes (1,1,5,4) and the LED
		// (30,12,6,6) becomes (15,6,3,3).
		assertEquals(new Rectangle(1, 1, 5, 4), half.getSegmentFieldBox(PRICE).getRectangle());
		assertEquals(new Rectangle(10, 1, 4, 2), half.getSegmentFieldBox(UNIT).getRectangle());
		assertEquals(new Rectangle(15, 6, 3, 3), half.getSegmentFieldBox(SegmentFieldName.LED).getRectangle());

		// The LED is boxed only for the price view; width 0 keeps the image's own width.
		SegmentFieldBoxing info = new SegmentFieldBoxing(caps, ViewType.INFO);
		assertNull(info.getSegmentFieldBox(SegmentFieldName.LED));
		assertEquals(new Rectangle(2, 2, 10, 8), info.getSegmentFieldBox(PRICE).getRectangle());

		// The same type as it arrives again from the server hits the cache.
		assertSame(full, factory.getSegmentFieldBoxing(segmentType(true), 40, ViewType.PRICE));
	}

	@Test
	void refusesTypeWithoutImage() throws Exception {
		DeviceCapabilities caps = segmentType(false);
		// With no segment image there is nothing to box, and the constructor fails at once with
		// this message.
		IllegalArgumentException ex = assertThrows(IllegalArgumentException.class, () -> new SegmentFieldBoxing(caps, ViewType.PRICE));
		assertEquals("Must supply valid esl type!", ex.getMessage());
	}
}
