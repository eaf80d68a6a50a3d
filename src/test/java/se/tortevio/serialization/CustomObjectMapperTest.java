/*
 * Round-trip tests for CustomObjectMapper: each value is written to JSON and read back as its own
 * runtime class, and must then equal the original. They cover AWT colour, size, point and
 * rectangle values, a scheduled-job Frequency whose exact JSON is also checked, and maps keyed by
 * ItemPropertyName and SegmentFieldNameImpl, whose keys have to come back as key objects from
 * JSON's string keys.
 */
package se.tortevio.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import se.tortevio.Remote.RemoteScheduledJob;
import se.tortevio.basesupport.pojo.iteminfo.Item;
import se.tortevio.basesupport.pojo.iteminfo.ItemId;
import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyValue;
import se.tortevio.pricerlabel.driver.DeviceFile;
import se.tortevio.pricerlabel.driver.SegmentFieldNameImpl;

class CustomObjectMapperTest {

	private static final CustomObjectMapper MAPPER = new CustomObjectMapper();

	@Test
	void awtValuesComeBackEqual() throws Exception {
		for (Object value : List.of(new Color(10, 20, 30, 40), new Dimension(200, 96), new Point(5, -6), new Rectangle(1, 2, 30, 40))) {
			assertEquals(value, roundTrip(value));
		}
	}

	@Test
	void frequencyComesBackEqual() throws Exception {
		RemoteScheduledJob.Frequency frequency = new RemoteScheduledJob.Frequency(15, TimeUnit.MINUTES);
		// A Frequency is written as its interval and the enum name of its unit.
		assertEquals("{\"interval\":15,\"unit\":\"MINUTES\"}", MAPPER.writeValueAsString(frequency));
		assertEquals(frequency, roundTrip(frequency));
	}

	@Test
	void itemPropertyNameAndSegmentFieldNameKeysComeBackEqual() throws Exception {
		ItemPropertyName price = new ItemPropertyName("PRICE");
		Item item = new Item(new ItemId("1001"), Map.of(price, new ItemPropertyValue(price, "9.90")), List.of("7312345678901"));
		assertEquals(item, roundTrip(item));
		// Rows of unequal length, {1, 2} and {3}, check that a jagged array survives the round
		// trip.
		DeviceFile device = new DeviceFile(Map.of(new SegmentFieldNameImpl("PRICE"), new DeviceFile.DeviceField(new int[][] {{1, 2}, {3}})));
		assertEquals(device, roundTrip(device));
	}

	private static Object roundTrip(Object value) throws Exception {
		// Reading into value.getClass() makes each value come back as its concrete type, for
		// example a Color rather than a generic map.
		return MAPPER.readValue(MAPPER.writeValueAsString(value), value.getClass());
	}
}
