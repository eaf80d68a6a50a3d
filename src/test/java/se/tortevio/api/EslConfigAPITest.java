package se.tortevio.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import se.tortevio.basesupport.pojo.file.FileContentWrapper;
import se.tortevio.basesupport.pojo.file.FileType;
import se.tortevio.basesupport.pojo.file.FileWrapper;
import se.tortevio.basesupport.pojo.globalenum.ESLSubset;
import se.tortevio.basesupport.pojo.iteminfo.Item;
import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.commons.enums.EslDisplayType;
import se.tortevio.esl.type.EslDriverType;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.eslconfig.configpojo.ESLProduct;
import se.tortevio.eslconfig.configpojo.ESLType;
import se.tortevio.eslconfig.configpojo.ESLView;
import se.tortevio.eslconfig.factories.ESLConfig;
import se.tortevio.serialization.CustomObjectMapper;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.enums.ESLOrientation;
import se.tortevio.serverapi.enums.ViewType;
import se.tortevio.serverapi.print.PrintBatch;

class EslConfigAPITest {

	private static ConfigServerStandIn server;
	private static EslConfigAPI api;

	@BeforeAll
	static void start() throws Exception {
		// Path.of on the resource's URI needs the test resource to be a plain file on disk, not an
		// entry inside a jar.
		server = new ConfigServerStandIn(Path.of(EslConfigAPITest.class.getResource("/config-server-data.json").toURI()), 0);
		api = new Retrofit.Builder().baseUrl(server.getBaseUrl())
				.addConverterFactory(JacksonConverterFactory.create(new CustomObjectMapper())).build()
				.create(EslConfigAPI.class);
	}

	@AfterAll
	static void stop() {
		server.close();
	}

	/** A product with one DM type and one model with a price view. */
	private static ESLProduct product() {
		// The driver is DM with 8 pages, a 200x96 screen and a black and white palette; the reader
		// test expects the same values for type 1 from the data file.
		EslDriverType driver = new EslDriverType();
		driver.setDisplayType(EslDisplayType.DM);
		driver.setNoOfPages(8);
		driver.setDmLabelScreenResolution(new Dimension(200, 96));
		driver.setColorPalette(List.of(Color.BLACK, Color.WHITE));
		ESLProduct product = new ESLProduct(new ConfigId(1), "Shelf");
		product.addEslType(new ESLType(new ConfigId(2), 1, true, driver));
		ESLModel model = new ESLModel(new ConfigId(3), "Price", 0, 0, 0, ESLOrientation.DEGREES_0, 0, 0, 0, false);
		product.addEslModel(model);
		// The view is registered under the key "main"; the equality checks below compare toString
		// output, so every set value must come back unchanged.
		model.addView("main", new ESLView(new ConfigId(4), "Price view", ViewType.PRICE, false));
		return product;
	}

	@Test
	void configurationIsStoredPatchedAndRemoved() throws Exception {
		ESLConfig config = new ESLConfig();
		ESLProduct product = product();
		config.getCiToESLProduct().put(product.getId(), product);
		// Only the HTTP status is checked here; the content is checked by reading the
		// configuration back.
		assertTrue(api.storeEslConfig(config).execute().isSuccessful());
		// getProduct goes through the type's back-reference, so it must be resolved too
		assertEquals(product.toString(), api.getEslConfig().execute().body().getProduct(1).toString());
		// One store so far gives version 1.
		assertEquals(1, api.getConfigVersion().execute().body());

		product.setName("Renamed");
		// The result is not checked; the next read shows whether the rename reached the server.
		api.updateEslConfig(product).execute();
		assertEquals("Renamed", api.getEslConfig().execute().body().getCiToESLProduct().get(product.getId()).getName());
		ESLProduct other = new ESLProduct(new ConfigId(7), "Other");
		// The list form adds product 7 next to the renamed product 1.
		api.updateEslConfig(List.of(other)).execute();
		api.removeEslProduct(product).execute();
		// After removing product 1, only product 7 is left.
		assertEquals(Set.of(other.getId()), api.getEslConfig().execute().body().getCiToESLProduct().keySet());
		// The store gave 1, and the two updates and the removal each add one: 1 + 3 = 4.
		assertEquals(4, api.getConfigVersion().execute().body());
	}

	@Test
	void itemsArePagedAndLabelsListed() throws Exception {
		// With the data file's items, the arguments 1 and 5 give exactly A2 and A3, in that order.
		List<Item> page = api.getItems(1, 5).execute().body();
		assertEquals(List.of("A2", "A3"), page.stream().map(i -> i.getItemId().getItemId()).toList());
		// The id holds a space and a plus sign, so this finds Milk only if both characters reach
		// the server unchanged.
		Item item = api.getItem("A 1+").execute().body();
		assertEquals("Milk", item.getItemProperties().get(new ItemPropertyName("NAME")).getValue());
		assertEquals("NAME", api.getItemProperties().execute().body().get(0).getName());
		assertEquals("A1234567", api.getESLs(ESLSubset.ALL).execute().body().get(0).getBarcode());
	}

	@Test
	void modelUseForceUpdateAndStickers() throws Exception {
		ESLModel model = product().getAllModels().get(0);
		assertTrue(api.isEslModelInUse(model.getId()).execute().body());
		assertFalse(api.isEslModelInUse(new ConfigId(8)).execute().body());
		// The reply map is keyed by the model id as text, so model 3 gives the key "3".
		assertEquals(Map.of("3", true), api.isEslModelInUse(List.of(model)).execute().body());
		api.forceUpdate(Set.of(1, 2)).execute();
		assertEquals(List.of(Set.of(1, 2)), server.getForcedUpdates());
		api.printStickers(new PrintBatch(), false).execute();
		api.printStickers(new PrintBatch(), true).execute();
		assertEquals(List.of("{}"), server.getPrintedBatches());
	}

	@Test
	void versionsParametersAndAuthorisation() throws Exception {
		assertEquals("9.1", api.getServerVersion().execute().body().getVersion());
		assertEquals("9.1.2", api.getServerJarVersions().execute().body().get(0).getVersion());
		assertEquals("SEK", api.getGlobalParameters().execute().body().get(0).getValue());
		assertEquals(Map.of(SystemParameters.STORE_NAME, "Store 7"), api.getSystemParameters().execute().body());
		// The data file does not grant these credentials, so the reply is false.
		assertFalse(api.isAuthorized("admin", "secret").execute().body());
	}

	@Test
	void filesAreUploadedListedReadValidatedAndDeleted() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		FileWrapper image = new FileWrapper("logo.png", FileType.IMAGE);
		// The text file is filed as an IMAGE so both files share one listing; its two bytes are
		// not a valid image.
		FileWrapper text = new FileWrapper("note.txt", FileType.IMAGE);
		assertTrue(api.uploadFile(new FileContentWrapper(image, png.toByteArray())).execute().body());
		api.uploadFile(new FileContentWrapper(text, new byte[] { 1, 2 })).execute();
		// Files are listed in upload order.
		assertEquals(List.of(image, text), api.getFiles(FileType.IMAGE).execute().body());
		assertArrayEquals(png.toByteArray(), api.getFileContent(image).execute().body().getData());
		assertTrue(api.validateFile(image).execute().body());
		// Validation reads the content, so the two-byte file fails while the real PNG passes.
		assertFalse(api.validateFile(text).execute().body());
		api.deleteFile(text).execute();
		assertEquals(List.of(image), api.getFiles(FileType.IMAGE).execute().body());
	}
}
