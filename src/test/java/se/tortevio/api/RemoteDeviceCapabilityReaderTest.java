/*
 * Tests RemoteDeviceCapabilityReader, which turns EslConfigAPI replies into DeviceCapabilities,
 * against a ConfigServerStandIn started once for the class from config-server-data.json and closed
 * after all tests. The checks cover reading one type in full, null for a type id the data file
 * lacks, the full and client configuration lists, and whether a label's barcode leads to a known
 * type.
 */
package se.tortevio.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.commons.enums.EslDisplayType;
import se.tortevio.esl.type.DeviceCapabilities;
import se.tortevio.esl.type.EslDriverType;
import se.tortevio.esl.type.EslFeature;
import se.tortevio.serialization.CustomObjectMapper;

class RemoteDeviceCapabilityReaderTest {

	private static ConfigServerStandIn server;
	private static RemoteDeviceCapabilityReader reader;

	@BeforeAll
	static void start() throws Exception {
		server = new ConfigServerStandIn(Path.of(RemoteDeviceCapabilityReaderTest.class.getResource("/config-server-data.json").toURI()), 0);
		reader = new RemoteDeviceCapabilityReader(new Retrofit.Builder().baseUrl(server.getBaseUrl())
				.addConverterFactory(JacksonConverterFactory.create(new CustomObjectMapper())).build()
				.create(EslConfigAPI.class));
	}

	@AfterAll
	static void stop() {
		server.close();
	}

	/**
	 * Reduces capabilities to their type ids so the lists can be compared in order.
	 */
	private static List<Integer> ids(Collection<DeviceCapabilities> capabilities) {
		return capabilities.stream().map(DeviceCapabilities::getEslTypeId).toList();
	}

	@Test
	void capabilitiesOfKnownTypeAndNullForUnknown() {
		// Type 1 comes from the data file; its driver must keep display type, DPI, resolution,
		// palette and features after the JSON round trip.
		EslDriverType driver = reader.getDeviceCapabilities(1).getDefaultDriver();
		assertEquals(EslDisplayType.DM, driver.getDisplayType());
		assertEquals(100, driver.getYScreenDPI());
		assertEquals(new Dimension(200, 96), driver.getDmLabelScreenResolution());
		assertEquals(List.of(Color.BLACK, Color.WHITE), driver.getColorPalette());
		assertEquals(Set.of(EslFeature.PRELOAD), driver.getFeatures());
		// The data file has no type 5, so the reader returns null rather than throwing.
		assertNull(reader.getDeviceCapabilities(5));
		assertEquals(List.of(1, 2), ids(reader.getAllDeviceCapabilities()));
		// The full list holds types 1 and 2, but only type 2 is offered for client configuration.
		assertEquals(List.of(2), ids(reader.getAllDeviceCapabilitiesForClientConfiguration()));
	}

	@Test
	void deviceTypeSupportedOnlyForLabelOfKnownType() {
		// Only the A label maps to a type the server knows; the B and C labels do not.
		assertTrue(reader.isDeviceTypeSupported(new ValidESLBarcode("A1234567")));
		assertFalse(reader.isDeviceTypeSupported(new ValidESLBarcode("B7654321")));
		assertFalse(reader.isDeviceTypeSupported(new ValidESLBarcode("C0000000")));
		// A non-success answer with no body counts as not supported.
		RemoteDeviceCapabilityReader noEndpoint = new RemoteDeviceCapabilityReader(new Retrofit.Builder()
				.baseUrl(server.getBaseUrl() + "none/").addConverterFactory(JacksonConverterFactory.create(new CustomObjectMapper()))
				.build().create(EslConfigAPI.class));
		assertFalse(noEndpoint.isDeviceTypeSupported(new ValidESLBarcode("A1234567")));
	}
}
