/*
 * Runs the library end to end against a server built from example/data.json. It reads the
 * capabilities of ESL type 1, builds a configuration with one product, model and price view,
 * stores it on the server and reads it back. It then turns one item into field data and renders
 * that to a PNG. The capabilities feed both the configuration (driver, palette) and the renderer.
 * The key IPF links where buildConfig stores the view with where main fetches it.
 */
package se.tortevio.example;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import se.tortevio.api.ConfigServerStandIn;
import se.tortevio.api.EslConfigAPI;
import se.tortevio.api.RemoteDeviceCapabilityReader;
import se.tortevio.basesupport.file.FolderFileService;
import se.tortevio.basesupport.pojo.iteminfo.Item;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId;
import se.tortevio.basesupport.pojo.transmission.TransmissionPriority;
import se.tortevio.esl.image.impl.EslImageImpl;
import se.tortevio.esl.image.shapes.BarcodeType;
import se.tortevio.esl.image.shapes.DrawShapeBarcode;
import se.tortevio.esl.image.shapes.DrawShapeRectangle;
import se.tortevio.esl.image.shapes.DrawShapeTextBox;
import se.tortevio.esl.type.DeviceCapabilities;
import se.tortevio.eslalert.InMemoryAlertService;
import se.tortevio.eslconfig.ESLFieldGenerator;
import se.tortevio.eslconfig.ESLProperties;
import se.tortevio.eslconfig.configpojo.ESLConversion;
import se.tortevio.eslconfig.configpojo.ESLConversionArgument;
import se.tortevio.eslconfig.configpojo.ESLField;
import se.tortevio.eslconfig.configpojo.ESLFieldData;
import se.tortevio.eslconfig.configpojo.ESLFieldPresentation;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.eslconfig.configpojo.ESLProduct;
import se.tortevio.eslconfig.configpojo.ESLType;
import se.tortevio.eslconfig.configpojo.ESLView;
import se.tortevio.eslconfig.factories.ConversionFactoryImpl;
import se.tortevio.eslconfig.factories.ESLConfig;
import se.tortevio.eslconfig.factories.InMemoryGlobalParameterFactory;
import se.tortevio.eslconfig.factories.RulesFactoryImpl;
import se.tortevio.eslconfig.rnc.rc.ConversionAddContent;
import se.tortevio.eslconfig.rnc.rc.ConversionRoundToNumberOfDecimals;
import se.tortevio.esllicense.RefusingLicenseService;
import se.tortevio.pricerlabel.service.InMemoryFlashLedKeepAliveService;
import se.tortevio.pricerlabel.service.PLRequestWaitererNoOp;
import se.tortevio.serialization.CustomObjectMapper;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.ec.EslMultiItemProperty;
import se.tortevio.serverapi.enums.ESLOrientation;
import se.tortevio.serverapi.enums.FieldPresentationType;
import se.tortevio.serverapi.enums.RuleAggregation;
import se.tortevio.serverapi.enums.ViewType;

/**
 * Uses the library end to end against the configuration-server stand-in: reads the ESL type's
 * capabilities, stores and reads back a configuration, generates a price view for an item and
 * renders it to a PNG. Arguments: the PNG path and, optionally, the item id.
 */
public class LabelExample {

	/**
	 * Type id used to read the capabilities, to register the product's type and to look the
	 * product up again.
	 */
	private static final int ESL_TYPE_ID = 1;
	/**
	 * Key under which buildConfig stores the price view and main fetches it; both sides must use
	 * the same string.
	 */
	private static final String IPF = "DEFAULT";

	public static void main(String[] args) throws Exception {
		// args[0] is the PNG path; with fewer than two arguments the item id defaults to 1001.
		String itemId = args.length > 1 ? args[1] : "1001";
		// Try-with-resources closes the server when the block ends.
		try (ConfigServerStandIn server = new ConfigServerStandIn(Path.of("example", "data.json"), 0)) {
			// Retrofit client on the server's base URL; Jackson with the project's
			// CustomObjectMapper converts request and response bodies.
			EslConfigAPI api = new Retrofit.Builder().baseUrl(server.getBaseUrl())
					.addConverterFactory(JacksonConverterFactory.create(new CustomObjectMapper())).build()
					.create(EslConfigAPI.class);

			// The default driver of these capabilities gives the resolution printed here and the
			// driver and palette that buildConfig puts into the configuration.
			DeviceCapabilities caps = new RemoteDeviceCapabilityReader(api).getDeviceCapabilities(ESL_TYPE_ID);
			System.out.println("ESL type " + caps.getEslTypeId() + ": screen "
					+ caps.getDefaultDriver().getDmLabelScreenResolution().width + "x"
					+ caps.getDefaultDriver().getDmLabelScreenResolution().height);

			// The configuration is sent and then fetched again, so everything after this works on
			// the copy parsed from the server's JSON, not on the object buildConfig returned.
			api.storeEslConfig(buildConfig(caps)).execute();
			ESLConfig config = api.getEslConfig().execute().body();
			System.out.println("Configuration read back: " + config.getCiToESLProduct().size() + " product(s)");

			// Retrofit's body() is null for an unsuccessful response, so an unknown id ends the
			// program with status 1.
			Item item = api.getItem(itemId).execute().body();
			if (item == null) {
				System.out.println("Item " + itemId + " was not found");
				System.exit(1);
			}

			InMemoryGlobalParameterFactory globals = new InMemoryGlobalParameterFactory();
			// Copies each global parameter from the server into the in-memory factory handed to
			// the generator.
			api.getGlobalParameters().execute().body().forEach(p -> globals.put(p.getName(), p.getValue()));
			// The generator's other collaborators are local in-memory or no-op implementations.
			ESLFieldGenerator generator = new ESLFieldGenerator(new RulesFactoryImpl(), new ConversionFactoryImpl(),
					globals, new InMemoryFlashLedKeepAliveService(), new RefusingLicenseService(),
					new InMemoryAlertService());
			// Finds the product by type id 1, which buildConfig registered, and takes the model
			// that buildConfig set as default.
			ESLModel model = config.getProduct(ESL_TYPE_ID).getDefaultModel();
			ESLView view = model.getPriceView(IPF, false);
			ESLProperties eslProperties = new ESLProperties();
			eslProperties.loadDefaultESLProperties();
			// Builds field data for a fixed label barcode; LinkOrderMapBuilder turns the item into
			// the values the fields draw from, such as its PRICE and EAN properties.
			ESLFieldData fieldData = generator.generateESLData(new ValidESLBarcode("A1234567"), model, view,
					ESLFieldGenerator.LinkOrderMapBuilder.build(item), null, eslProperties,
					TransmissionPriority.NORMAL, false, new PLRequestWaitererNoOp(), false);
			// Prints the text of each presentation in the field data at index 0.
			System.out.println("Generated texts: " + fieldData.getFieldData(0).values().stream()
					.map(ESLFieldData.EslFieldPresentationInfo::getText).collect(Collectors.toList()));

			// Renders the field data with the capabilities; image files needed by shapes are
			// looked up in the example folder.
			BufferedImage image = new EslImageImpl(new FolderFileService(Path.of("example"))).getDMImage(caps,
					fieldData);
			File png = new File(args[0]);
			ImageIO.write(image, "png", png);
			System.out.println("Label image " + image.getWidth() + "x" + image.getHeight() + " written to "
					+ png.getPath());
		}
	}

	/** A product with the type, a default model and a price view: price text, barcode and frame. */
	private static ESLConfig buildConfig(DeviceCapabilities caps) {
		// Every shape gets the driver's colour palette.
		List<java.awt.Color> palette = caps.getDefaultDriver().getColorPalette();
		ESLProduct product = new ESLProduct(new ConfigId(1), "Shelf label");
		// Registers type 1 with the driver from the capabilities; getProduct(ESL_TYPE_ID) in main
		// depends on this.
		product.addEslType(new ESLType(new ConfigId(2), ESL_TYPE_ID, false, caps.getDefaultDriver()));
		ESLModel model = new ESLModel(new ConfigId(3), "Default", 500, 500, 3000, ESLOrientation.DEGREES_0, 0, 0, 0,
				false);
		// The model is both added and made default; main reaches it only through getDefaultModel.
		product.addEslModel(model);
		product.setDefaultModel(model);
		ESLView view = new ESLView(new ConfigId(4), "Price", ViewType.PRICE, false);

		// Shape geometry: price text at y 8 to 48, barcode at y 50 to 90, and the frame from (2,2)
		// to (198,94) enclosing both (price x 10 to 190, barcode x 20 to 190).
		DrawShapeTextBox price = new DrawShapeTextBox(new Rectangle(10, 8, 180, 40), RuleAggregation.All,
				RuleAggregation.All, palette);
		price.setMultiProp(property("PRICE"));
		// Conversions are named by fully qualified class name and take string arguments: 2 for
		// rounding, then " kr" and "false" for the content conversion; rounding is added first.
		ESLConversion round = new ESLConversion(ConversionRoundToNumberOfDecimals.class.getName());
		round.addArgument(new ESLConversionArgument("2", null));
		ESLConversion currency = new ESLConversion(ConversionAddContent.class.getName());
		currency.addArgument(new ESLConversionArgument(" kr", null));
		currency.addArgument(new ESLConversionArgument("false", null));
		price.addConversion(round);
		price.addConversion(currency);

		DrawShapeBarcode barcode = new DrawShapeBarcode(BarcodeType.EAN13, new Rectangle(20, 50, 170, 40),
				RuleAggregation.All, RuleAggregation.All, palette);
		barcode.setMultiProp(property("EAN"));

		// Fields get ids 5, 6 and 7, after 1 to 4 for product, type, model and view, so each id in
		// this configuration is used once.
		view.addField(field(5, price));
		view.addField(field(6, barcode));
		view.addField(field(7, new DrawShapeRectangle(new Rectangle(2, 2, 196, 92), RuleAggregation.All,
				RuleAggregation.All, palette)));
		// Stored under IPF, the same key main passes to getPriceView.
		model.addView(IPF, view);

		ESLConfig config = new ESLConfig();
		// The product is keyed by its own id, 1.
		config.getCiToESLProduct().put(product.getId(), product);
		return config;
	}

	/**
	 * Wraps one presentation in a graphics field with the given id.
	 */
	private static ESLField field(int id, ESLFieldPresentation presentation) {
		ESLField field = new ESLField(new ConfigId(id), FieldPresentationType.Gfx, 0);
		field.addPresentation(presentation);
		return field;
	}

	/**
	 * Binds a shape to an item property by name. Equality is by name only, so this id equals the
	 * item's ItemPropertyName key of the same name.
	 */
	private static EslMultiItemProperty property(String name) {
		EslMultiItemProperty property = new EslMultiItemProperty();
		property.setItemPropertyId(new ItemPropertyId(name, ItemPropertyId.ItemPropertySourceType.ITEM));
		return property;
	}
}
