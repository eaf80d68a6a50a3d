/*
 * Exercises the configuration object graph: products own ESL types and models, models hold views
 * per IPF, views hold fields, and fields hold drawn presentations with their rules and
 * conversions. Nearly every test starts from sampleConfig, which builds one product with one DM
 * type and a default model carrying three views. The ids and counts asserted below (fields 11-15,
 * 21 and 31, type id 42) all come from it. The tests cover JSON round trips through
 * CustomObjectMapper, product lookup by type id, poster removal, collecting the item properties in
 * use, grids in price views, view sorting, field reordering and the export wrapper.
 */
package se.tortevio.eslconfig.factories;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import se.tortevio.basesupport.pojo.prc.ItemPropertyId;
import se.tortevio.commons.enums.EslDisplayType;
import se.tortevio.esl.image.shapes.BarcodeType;
import se.tortevio.esl.image.shapes.DrawShapeBarcode;
import se.tortevio.esl.image.shapes.DrawShapeImage;
import se.tortevio.esl.image.shapes.DrawShapeLine;
import se.tortevio.esl.image.shapes.DrawShapeRectangle;
import se.tortevio.esl.image.shapes.DrawShapeTextBox;
import se.tortevio.esl.type.EslDriverType;
import se.tortevio.esl.type.EslFeature;
import se.tortevio.eslconfig.configpojo.ESLConfigExport;
import se.tortevio.eslconfig.configpojo.ESLConversion;
import se.tortevio.eslconfig.configpojo.ESLConversionArgument;
import se.tortevio.eslconfig.configpojo.ESLField;
import se.tortevio.eslconfig.configpojo.ESLFieldPresentation;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.eslconfig.configpojo.ESLProduct;
import se.tortevio.eslconfig.configpojo.ESLRule;
import se.tortevio.eslconfig.configpojo.ESLSegmentFieldEmptyPresentation;
import se.tortevio.eslconfig.configpojo.ESLSegmentFieldPresentation;
import se.tortevio.eslconfig.configpojo.ESLType;
import se.tortevio.eslconfig.configpojo.ESLView;
import se.tortevio.pricerlabel.driver.SegmentFieldNameImpl;
import se.tortevio.serialization.CustomObjectMapper;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.ec.EslMultiItemProperty;
import se.tortevio.serverapi.ec.IPFEntry;
import se.tortevio.serverapi.ec.IRKeyButtonEntry;
import se.tortevio.serverapi.enums.ESLOrientation;
import se.tortevio.serverapi.enums.FieldPresentationType;
import se.tortevio.serverapi.enums.RuleAggregation;
import se.tortevio.serverapi.enums.ViewType;

class ESLConfigTest {

	/**
	 * Shorthand for the aggregation passed to most shapes; the sample text box is the one shape
	 * given Any for its second aggregation.
	 */
	private static final RuleAggregation ALL = RuleAggregation.All;
	/**
	 * Third palette entry; Color.getRGB includes the alpha, so the colour lookups in the
	 * round-trip test only find index 2 if the alpha of 128 survives serialisation.
	 */
	private static final Color HALF_RED = new Color(255, 0, 0, 128);

	@Test
	void jsonRoundTripGivesEqualConfiguration() throws Exception {
		CustomObjectMapper mapper = new CustomObjectMapper();
		ESLConfig config = sampleConfig();
		// The second write below is compared with this first one.
		String json = mapper.writeValueAsString(config);
		ESLConfig read = mapper.readValue(json, ESLConfig.class);

		// Products are written with fresh UUID object ids on every run.
		String uuid = "[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}";
		// Comparing the two JSON texts with every UUID masked as U checks that reading keeps
		// everything the writer emits.
		assertEquals(json.replaceAll(uuid, "U"), mapper.writeValueAsString(read).replaceAll(uuid, "U"));
		assertEquals(config.getCiToESLView(), read.getCiToESLView());
		assertEquals(config.getCiToESLField(), read.getCiToESLField());
		ESLField segment = read.getCiToESLField().get(new ConfigId(31));
		assertEquals(config.getCiToESLField().get(new ConfigId(31)).getPresentations(), segment.getPresentations());
		assertEquals(new SegmentFieldNameImpl("PRICE"), segment.getDriverFieldName());
		ESLProduct product = read.getCiToESLProduct().get(new ConfigId(1));
		// assertSame: the model's product and the map's product must be one object after reading,
		// so references resolve to the product rather than to copies.
		assertSame(product, read.getCiToESLModel().get(new ConfigId(3)).getProduct());
		ESLType type = read.getCiToESLType().get(new ConfigId(2));
		assertSame(product, type.getProduct());
		// HALF_RED sits at index 2 of the palette BLACK, WHITE, HALF_RED, found both through the
		// colour map and through the ARGB int lookup.
		assertEquals(2, type.getColorESLRepresentationColor().get(HALF_RED));
		assertEquals(2, type.getESLColorRef(HALF_RED.getRGB()));
		assertEquals(new Dimension(200, 96), type.getDriver().getDmLabelScreenResolution());
	}

	/**
	 * Type id 42 belongs to the sample type and 10042 is expected to resolve to the same product,
	 * while 43 finds nothing; -1 and 20000 lie outside the accepted range and throw instead of
	 * returning null.
	 */
	@Test
	void getProductShiftsHighIdsAndRefusesOutOfRange() {
		ESLConfig config = sampleConfig();
		ESLProduct product = config.getCiToESLProduct().get(new ConfigId(1));
		assertSame(product, config.getProduct(42));
		assertSame(product, config.getProduct(10042));
		assertNull(config.getProduct(43));
		assertThrows(IllegalArgumentException.class, () -> config.getProduct(-1));
		assertThrows(IllegalArgumentException.class, () -> config.getProduct(20000));
	}

	@Test
	void removePosterConfigsKeepsOtherProducts() {
		ESLConfig config = sampleConfig();
		// A second product whose only type uses the POSTER display type and type id 43.
		ESLProduct poster = new ESLProduct(new ConfigId(50), "Poster");
		poster.addEslType(new ESLType(new ConfigId(51), 43, false, driver(EslDisplayType.POSTER)));
		config.getCiToESLProduct().put(poster.getId(), poster);

		// Only the poster product is removed; product 1, whose type uses the DM display, stays.
		config.removePosterConfigs();
		assertEquals(Set.of(new ConfigId(1)), config.getCiToESLProduct().keySet());
	}

	/**
	 * Expected set traced from sampleConfig: PRICE and EAN are shape properties, NAME and STOCK
	 * are rule properties, CURRENCY is a conversion argument and SEGPRICE belongs to the segment
	 * presentation. The literal " kr", the hard values and the property-less RuleDataLength add
	 * nothing.
	 */
	@Test
	void itemPropertiesInUseCollectsArgumentsPresentationsAndRulesOfEveryField() {
		assertEquals(Set.of(prop("PRICE"), prop("NAME"), prop("CURRENCY"), prop("EAN"), prop("STOCK"), prop("SEGPRICE")),
				sampleConfig().getItemPropertiesInUse());
	}

	@Test
	void priceViewGridGoesOnACopy() {
		ESLConfig config = sampleConfig();
		ESLModel model = config.getCiToESLModel().get(new ConfigId(3));
		// One horizontal split with a line width of 2 means the price view needs one extra divider
		// field.
		model.setHorizontalSplits(1);
		model.setSplitLineWidth(2);
		// Called twice so that a grid stored on the model's own view would show up as a second
		// extra field.
		model.getViewsPerIPF(ViewType.PRICE, List.of("ipf1"), false);
		List<ESLView> views = model.getViewsPerIPF(ViewType.PRICE, List.of("ipf1"), false);

		// Five gfx fields plus one extra field gives 6 in the returned view. The model's own price
		// view still has 5, and the config still lists its 7 fields (11-15, 21, 31), so the grid
		// lives only on a copy.
		assertEquals(6, views.get(0).getAllFieldsImmutable().size());
		assertEquals(5, model.getPriceView("ipf1", false).getAllFieldsImmutable().size());
		assertEquals(7, config.getCiToESLField().size());
	}

	/**
	 * ipf3 has no price view, so merging ipf1 with ipf3 is expected to give just ipf1's five
	 * fields rather than fail.
	 */
	@Test
	void mergedPriceViewSkipsAnIpfWithoutOne() {
		ESLModel model = sampleConfig().getCiToESLModel().get(new ConfigId(3));
		List<ESLView> merged = model.getViewsPerIPF(ViewType.PRICE, List.of("ipf1", "ipf3"), false);
		assertEquals(5, merged.get(0).getAllFieldsImmutable().size());
	}

	@Test
	void typeWithoutPreloadingSettingAsksTheDriver() {
		EslDriverType driver = driver(EslDisplayType.DM);
		// The type below passes null for its preloading setting, so the driver's PRELOAD feature
		// decides whether a page is preloaded.
		driver.setFeatures(Set.of(EslFeature.PRELOAD));
		// 8 pages less the price page and the preloaded page.
		assertEquals(6, new ESLType(new ConfigId(2), 42, null, driver).getNoOfInfoPages());
	}

	@Test
	void viewsWithoutRegisterSortFirst() {
		List<ESLView> views = new ArrayList<>();
		// Registers 2, null, 1 and null go to views with ids 1 to 4, in that order.
		for (Integer register : new Integer[] {2, null, 1, null}) {
			ESLView view = new ESLView(new ConfigId(views.size() + 1), "Info", ViewType.INFO, false);
			view.setConfigRegister(register);
			views.add(view);
		}
		Collections.sort(views);
		// Ids 2 and 4 have no register and come first in their original order, because
		// Collections.sort is stable; then come id 3 (register 1) and id 1 (register 2).
		assertEquals(List.of(2, 4, 3, 1), views.stream().map(v -> v.getId().getId()).toList());
	}

	@Test
	void reorderMovesAFieldBackOrForward() {
		ESLView view = new ESLView(new ConfigId(1), "View", ViewType.PRICE, false);
		for (int id = 1; id <= 4; id++) {
			view.addField(field(id, FieldPresentationType.Gfx));
		}
		// Moves the field at index 3 (id 4) back to index 1: [1,2,3,4] becomes [1,4,2,3].
		view.reorder(3, 1);
		assertEquals(List.of(1, 4, 2, 3), view.getAllFieldsImmutable().stream().map(f -> f.getId().getId()).toList());
		// Moves the field at index 0 (id 1) forward to index 2, giving [4,2,1,3], so a forward
		// move also lands exactly at the target index.
		view.reorder(0, 2);
		assertEquals(List.of(4, 2, 1, 3), view.getAllFieldsImmutable().stream().map(f -> f.getId().getId()).toList());
	}

	@Test
	void exportHoldsProductsIpfsAndButtons() throws Exception {
		ESLConfig config = sampleConfig();
		ESLConfigExport export = new ESLConfigExport(config);
		// The export lists products and IPFs in map and list order and carries IR key entries
		// equal to the config's.
		assertEquals(List.copyOf(config.getCiToESLProduct().values()), export.getConfig());
		assertEquals(List.copyOf(config.getIpfs()), export.getIpfs());
		assertEquals(config.getIrKeyConfig(), export.getButtonEntries());
		// Products appear under "config" as objects opening with an "@id", the object id that
		// later references point back to.
		assertTrue(new CustomObjectMapper().writeValueAsString(export).contains("\"config\":[{\"@id\""));
	}

	/**
	 * Item-sourced property id; every property in sampleConfig uses this source.
	 */
	private static ItemPropertyId prop(String name) {
		return new ItemPropertyId(name, ItemPropertyId.ItemPropertySourceType.ITEM);
	}

	private static EslMultiItemProperty multi(String name) {
		EslMultiItemProperty multi = new EslMultiItemProperty();
		multi.setItemPropertyId(prop(name));
		return multi;
	}

	/**
	 * A driver with 8 pages, a 200 by 96 resolution and a three-colour palette; the round-trip and
	 * page-count tests rely on these values.
	 */
	private static EslDriverType driver(EslDisplayType displayType) {
		EslDriverType driver = new EslDriverType();
		driver.setDisplayType(displayType);
		driver.setNoOfPages(8);
		driver.setDmLabelScreenResolution(new Dimension(200, 96));
		driver.setColorPalette(List.of(Color.BLACK, Color.WHITE, HALF_RED));
		return driver;
	}

	/**
	 * A field with the given id and type, whose presentations are added in argument order.
	 */
	private static ESLField field(int id, FieldPresentationType type, ESLFieldPresentation... presentations) {
		ESLField field = new ESLField(new ConfigId(id), type, 0);
		for (ESLFieldPresentation pres : presentations) {
			field.addPresentation(pres);
		}
		return field;
	}

	/**
	 * One product with one DM type; its default model has a price view with gfx fields, an info
	 * view and a segment price view for a second IPF.
	 */
	private static ESLConfig sampleConfig() {
		EslDriverType driver = driver(EslDisplayType.DM);
		List<Color> palette = driver.getColorPalette();
		ESLProduct product = new ESLProduct(new ConfigId(1), "Product");
		// Type id 42 is the id that getProduct resolves; true is its preloading setting, unlike
		// the null passed in the page-count test.
		product.addEslType(new ESLType(new ConfigId(2), 42, true, driver));
		ESLModel model = new ESLModel(new ConfigId(3), "Model", 500, 500, 2000, ESLOrientation.DEGREES_0, 0, 0, 0, false);
		product.addEslModel(model);
		// The model is both added and made the default; tests read it back by id 3.
		product.setDefaultModel(model);

		DrawShapeTextBox text = new DrawShapeTextBox(new Rectangle(0, 0, 120, 40), ALL, RuleAggregation.Any, palette);
		text.setMultiProp(multi("PRICE"));
		text.setBgColor(HALF_RED);
		// NAME is read only by this rule, and RuleDataLength has no property, so of these two
		// rules only NAME counts as a property in use.
		text.addRuleAutoPlace(new ESLRule("RuleNotEqualsNull", multi("NAME"), ""));
		text.addRuleAutoPlace(new ESLRule("RuleDataLength", null, "5"));
		ESLConversion conversion = new ESLConversion("ConversionAddContent");
		// One literal argument and one property argument; only CURRENCY is collected as in use.
		conversion.addArgument(new ESLConversionArgument(" kr", null));
		conversion.addArgument(new ESLConversionArgument(null, multi("CURRENCY")));
		text.addConversion(conversion);
		DrawShapeBarcode barcode = new DrawShapeBarcode(BarcodeType.EAN13, new Rectangle(0, 50, 100, 40), ALL, ALL, palette);
		barcode.setMultiProp(multi("EAN"));
		barcode.addRuleAutoPlace(new ESLRule("RuleNotEqualsNull", multi("STOCK"), ""));
		barcode.addConversion(new ESLConversion("ConversionToUpper"));
		DrawShapeImage image = new DrawShapeImage(new Rectangle(150, 0, 50, 50), ALL, ALL, palette);
		image.setHardValue("logo.png");
		ESLView price = new ESLView(new ConfigId(10), "Price", ViewType.PRICE, false);
		price.addField(field(11, FieldPresentationType.Gfx, text));
		price.addField(field(12, FieldPresentationType.Gfx, barcode));
		price.addField(field(13, FieldPresentationType.Gfx, new DrawShapeLine(new Point(0, 45), new Point(199, 45), ALL, ALL, palette)));
		price.addField(field(14, FieldPresentationType.Gfx, new DrawShapeRectangle(new Rectangle(1, 1, 198, 94), ALL, ALL, palette)));
		price.addField(field(15, FieldPresentationType.Gfx, image));
		// The price view is registered for ipf1, the IPF that the grid and merge tests ask for.
		model.addView("ipf1", price);

		DrawShapeTextBox infoText = new DrawShapeTextBox(new Rectangle(0, 0, 200, 96), ALL, ALL, palette);
		infoText.setHardValue("Info");
		ESLView info = new ESLView(new ConfigId(20), "Info", ViewType.INFO, true);
		info.setConfigRegister(3);
		info.addField(field(21, FieldPresentationType.Gfx, infoText));
		// The info view is added with no IPF and with register 3.
		model.addView(null, info);

		SegmentFieldNameImpl segmentName = new SegmentFieldNameImpl("PRICE");
		ESLView segment = new ESLView(new ConfigId(30), "Segment", ViewType.PRICE, false);
		segment.addField(field(31, FieldPresentationType.Segment,
				new ESLSegmentFieldPresentation(null, multi("SEGPRICE"), segmentName, true, ALL, ALL),
				new ESLSegmentFieldEmptyPresentation(segmentName)));
		// A second price view, for ipf2, whose single segment field has a value presentation bound
		// to SEGPRICE and an empty presentation for the same segment name.
		model.addView("ipf2", segment);

		ESLConfig config = new ESLConfig();
		// Only the product map is filled directly; the model, type, view and field lookups the
		// tests use all reach their objects through this product.
		config.getCiToESLProduct().put(product.getId(), product);
		IPFEntry ipf = new IPFEntry();
		ipf.setName("IPF1");
		config.getIpfs().add(ipf);
		config.getIrKeyConfig().add(new IRKeyButtonEntry());
		config.setConfigVersion(7);
		return config;
	}
}
