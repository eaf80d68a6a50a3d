/*
 * Tests ESLFieldGenerator end to end. Each test builds a view of fields whose rules and
 * conversions are named by class, runs generateESLData against one item, and compares the text per
 * field id in a register. The helpers at the bottom build the generator with a refusing licence
 * service, in-memory alert, flash and parameter services, and an item with PRICE 1295, NAME apple,
 * QTY 2 and NOTE null, from which every expected string is traced. Together the tests cover rule
 * aggregation, conversion chains, pages and registers, scriptlet overrides, licence alerts and
 * failure handling.
 */
package se.tortevio.eslconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.config.Configurator;
import org.junit.jupiter.api.Test;

import se.tortevio.basesupport.pojo.iteminfo.Item;
import se.tortevio.basesupport.pojo.iteminfo.ItemId;
import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyValue;
import se.tortevio.basesupport.pojo.labelinfo.LinkProperties;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId.ItemPropertySourceType;
import se.tortevio.basesupport.pojo.transmission.TransmissionPriority;
import se.tortevio.commons.enums.EslDisplayType;
import se.tortevio.eslalert.InMemoryAlertService;
import se.tortevio.esl.image.shapes.DrawShapeRectangle;
import se.tortevio.esl.image.shapes.DrawShapeTextBox;
import se.tortevio.esl.type.EslDriverType;
import se.tortevio.eslconfig.configpojo.ESLConversion;
import se.tortevio.eslconfig.configpojo.ESLConversionArgument;
import se.tortevio.eslconfig.configpojo.ESLField;
import se.tortevio.eslconfig.configpojo.ESLFieldData;
import se.tortevio.eslconfig.configpojo.ESLFieldPresentation;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.eslconfig.configpojo.ESLProduct;
import se.tortevio.eslconfig.configpojo.ESLRule;
import se.tortevio.eslconfig.configpojo.ESLSegmentFieldEmptyPresentation;
import se.tortevio.eslconfig.configpojo.ESLSegmentFieldPresentation;
import se.tortevio.eslconfig.configpojo.ESLType;
import se.tortevio.eslconfig.configpojo.ESLView;
import se.tortevio.eslconfig.configpojo.EslLedFieldPresentation;
import se.tortevio.eslconfig.factories.ConversionFactoryImpl;
import se.tortevio.eslconfig.factories.InMemoryGlobalParameterFactory;
import se.tortevio.eslconfig.factories.RulesFactoryImpl;
import se.tortevio.eslconfig.rnc.excpetion.FailedLabelException;
import se.tortevio.eslconfig.rnc.rc.*;
import se.tortevio.esllicense.RefusingLicenseService;
import se.tortevio.pricerlabel.driver.SegmentFieldNameImpl;
import se.tortevio.esl.image.util.EslImageUtil;
import se.tortevio.pricerlabel.service.InMemoryFlashLedKeepAliveService;
import se.tortevio.pricerlabel.service.PLRequestWaitererNoOp;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.ec.EslMultiItemProperty;
import se.tortevio.serverapi.enums.AlertName;
import se.tortevio.serverapi.enums.ESLOrientation;
import se.tortevio.serverapi.enums.FieldPresentationType;
import se.tortevio.serverapi.enums.RuleAggregation;
import se.tortevio.serverapi.enums.ViewType;

class ESLFieldGeneratorTest {

	private static final ValidESLBarcode BARCODE = new ValidESLBarcode("A1234567");
	private static final List<Color> PALETTE = List.of(Color.BLACK, Color.WHITE, Color.RED);

	@Test
	void generatesPriceViewTextsFromItemLinkAndEslProperties() {
		// PRICE 1295 passes both item rules under All: it is not null and it exceeds 100.
		DrawShapeTextBox price = text("PRICE", RuleAggregation.All, rule(RuleNotEqualsNull.class, "PRICE", ""),
				rule(RuleLargerThan.class, "PRICE", "100"));
		// The conversions run in order. The decimal point gives 12.95, multiplying by QTY 2 gives
		// 25.9, and the link's CURRENCY " kr" is appended because the flag is false, giving "25.9
		// kr".
		price.addConversion(conv(ConversionAddDecimalPoint.class, ".", "2"));
		price.addConversion(conv(ConversionItemPropBasedCalculations.class, mp("QTY"), "MULTIPLY", "false"));
		price.addConversion(conv(ConversionAddContent.class, mp("CURRENCY"), "false"));
		// Checked on the converted value: "25.9 kr" matches ".* kr", so the field is kept.
		price.addRuleConvResult(rule(RuleRegexp.class, null, ".* kr"));
		// Under Any, one passing rule suffices: NAME is not null, but "apple" matches "ap*".
		DrawShapeTextBox name = text("NAME", RuleAggregation.Any, rule(RuleEqualsNull.class, "NAME", ""),
				rule(RuleSimpleRegexp.class, "NAME", "ap*"));
		name.addConversion(conv(ConversionToUpper.class));
		// Uppercasing gives APPLE; then the ESL property SHELF "A3 " is put in front because the
		// flag is true, giving "A3 APPLE".
		name.addConversion(conv(ConversionAddContent.class, mp("SHELF"), "true"));
		ESLView view = view(ViewType.PRICE, field(1, FieldPresentationType.Gfx, 0, price),
				field(2, FieldPresentationType.Gfx, 0, name),
				field(3, FieldPresentationType.Gfx, 0, text("NAME", RuleAggregation.All, rule(RuleStringEquals.class, "NAME", "pear"))),
				field(4, FieldPresentationType.Gfx, 0, text("NOTE", RuleAggregation.All)),
				field(5, FieldPresentationType.Gfx, 1, text("NAME", RuleAggregation.All)),
				field(6, FieldPresentationType.Gfx, 0, new DrawShapeRectangle(new Rectangle(0, 0, 5, 5), RuleAggregation.All, RuleAggregation.All, PALETTE)));
		ESLProperties eslProps = new ESLProperties();
		eslProps.addESLProperty(new ItemPropertyId("SHELF", ItemPropertySourceType.LABEL), "A3 ");
		LinkProperties link = new LinkProperties(new HashMap<>(Map.of(new ItemPropertyId("CURRENCY", ItemPropertySourceType.LINK), " kr")));

		ESLFieldData data = generator(new InMemoryAlertService(), new InMemoryFlashLedKeepAliveService(), new InMemoryGlobalParameterFactory())
				.generateESLData(BARCODE, model(EslDisplayType.DM), view, Map.of(0, item()), Map.of(0, link), eslProps,
						TransmissionPriority.NORMAL, false, new PLRequestWaitererNoOp(), false);

		assertEquals(List.of(0), data.getRegisters());
		// Field 3 fails its "pear" rule and field 4 has a null NOTE, so both are empty. Field 5 is
		// absent because no item has link order 1. The rectangle gives "true".
		assertEquals(Map.of(1, "25.9 kr", 2, "A3 APPLE", 3, "", 4, "", 6, "true"), texts(data, 0));
	}

	@Test
	void scrollPagesFollowActualPagesAndInfoViewUsesItsRegister() {
		// ReturnInteger turns PRICE 1295 into "12", which shows on every page.
		ESLSegmentFieldPresentation integer = seg("PRICE", "S2", false);
		integer.addConversion(conv(ConversionReturnInteger.class));
		// Field 1 has two presentations, so the view has two pages: the hard "A" first, then NAME.
		// Field 3's empty presentation yields no entry in either register.
		ESLView price = view(ViewType.PRICE, field(1, FieldPresentationType.Segment, 0, segHard("A", "S1"), seg("NAME", "S1", false)),
				field(2, FieldPresentationType.Segment, 0, integer),
				field(3, FieldPresentationType.Segment, 0, new ESLSegmentFieldEmptyPresentation(new SegmentFieldNameImpl("S3"))));
		ESLSegmentFieldPresentation upper = seg("NAME", "S1", false);
		upper.addConversion(conv(ConversionToUpper.class));
		ESLView info = view(ViewType.INFO, field(4, FieldPresentationType.Segment, 0, upper));
		// The INFO view is bound to register 1.
		info.setConfigRegister(1);
		ESLModel model = model(EslDisplayType.SEGMENT);
		model.addView(null, info);
		model.addView("ipf", price);
		ESLFieldGenerator gen = generator(new InMemoryAlertService(), new InMemoryFlashLedKeepAliveService(), new InMemoryGlobalParameterFactory());

		ESLFieldData priceData = generate(gen, model, price);
		ESLFieldData infoData = generate(gen, model, info);

		// The price pages use registers 0 and 2, leaving out register 1, the INFO view's config
		// register.
		assertEquals(List.of(0, 2), priceData.getRegisters());
		assertEquals(Map.of(1, "A", 2, "12"), texts(priceData, 0));
		assertEquals(Map.of(1, "apple", 2, "12"), texts(priceData, 2));
		assertEquals(List.of(1), infoData.getRegisters());
		assertEquals(Map.of(4, "APPLE"), texts(infoData, 1));
		// Segment data per driver field name: a page past the end shows the last page, a view
		// without pages its config register.
		assertEquals("apple", EslImageUtil.getSegmentData(priceData, price, 5).get(new SegmentFieldNameImpl("S1")).getText());
		assertEquals("APPLE", EslImageUtil.getSegmentData(infoData, info, 0).get(new SegmentFieldNameImpl("S1")).getText());
	}

	@Test
	void scriptletsOverrideColoursAndFlashAndDecideVisibility() {
		// The scriptlet rule passes because PRICE 1295 is above 100.
		DrawShapeTextBox shown = text("PRICE", RuleAggregation.All, rule(RuleScriptlet.class, "PRICE", "return #$PRICE# > 100;"));
		// The scriptlet returns a value and colour overrides. The value becomes "1295 apple!" from
		// input, NAME and the SUFFIX global parameter. FGCOLOR 3 comes back as Color.RED, and
		// BGCOLOR 'none' leaves no override.
		shown.addConversion(conv(ConversionScriptlet.class,
				"return {value: input + ' ' + #NAME# + gp.get('SUFFIX'), FGCOLOR: 3, BGCOLOR: 'none'};"));
		// Field 2's rule needs PRICE above 5000, so its text is empty.
		ESLView gfx = view(ViewType.PRICE, field(1, FieldPresentationType.Gfx, 0, shown), field(2, FieldPresentationType.Gfx, 0,
				text("NAME", RuleAggregation.All, rule(RuleScriptlet.class, "PRICE", "return #$PRICE# > 5000;"))));
		ESLSegmentFieldPresentation flashOn = seg("NAME", "S1", false);
		// Flashing is off in the presentation, so only this FLASH result marks the field, and it
		// is true because 1295 exceeds 1000. Field 2's FLASH false leaves that field out.
		flashOn.addConversion(conv(ConversionScriptlet.class, "return {value: input, FLASH: #$PRICE# > 1000};"));
		ESLSegmentFieldPresentation flashOff = seg("NAME", "S2", false);
		flashOff.addConversion(conv(ConversionScriptlet.class, "return {value: 'x', FLASH: false};"));
		ESLField flashing = field(1, FieldPresentationType.Segment, 0, flashOn);
		ESLView segment = view(ViewType.PRICE, flashing, field(2, FieldPresentationType.Segment, 0, flashOff));
		ESLFieldGenerator gen = generator(new InMemoryAlertService(), new InMemoryFlashLedKeepAliveService(),
				new InMemoryGlobalParameterFactory().put("SUFFIX", "!"));

		ESLFieldData gfxData = generate(gen, model(EslDisplayType.DM), gfx);
		// A segment view is generated here with no model.
		ESLFieldData segData = generate(gen, null, segment);

		assertEquals(Map.of(1, "1295 apple!", 2, ""), texts(gfxData, 0));
		assertEquals(Map.of("FGCOLOR", Color.RED), gfxData.getFieldData(0).get(gfx.getField(0)).getOverriddenProperties());
		assertEquals(Map.of(1, "apple", 2, "x"), texts(segData, 0));
		assertEquals(Set.of(flashing), segData.getFlashFields());
	}

	@Test
	void ledFlashWithoutLicenceRaisesAlertAndIsDropped() {
		InMemoryAlertService alerts = new InMemoryAlertService();
		InMemoryFlashLedKeepAliveService flash = new InMemoryFlashLedKeepAliveService();
		// Registered before generation so the test can see generation remove the barcode.
		flash.register(BARCODE, 1000, TransmissionPriority.NORMAL, new PLRequestWaitererNoOp(), false);
		// The LED field needs a feature the refusing licence service denies; the Gfx field is
		// generated as usual.
		ESLView view = view(ViewType.PRICE, field(1, FieldPresentationType.LED, 0,
				new EslLedFieldPresentation("1", null, RuleAggregation.All, RuleAggregation.All)),
				field(2, FieldPresentationType.Gfx, 0, text("NAME", RuleAggregation.All)));

		ESLFieldData data = generate(generator(alerts, flash, new InMemoryGlobalParameterFactory()), model(EslDisplayType.DM), view);

		assertEquals(1, alerts.getAlerts().size());
		assertEquals(AlertName.License, alerts.getAlerts().get(0).getName());
		assertEquals("alert.message.license.missing.FEATURE_ATTENTION_GRABBER", alerts.getAlerts().get(0).getMessageKey());
		// The LED flash is dropped, the barcode leaves the keep-alive service and an LED-off
		// transmission is forced; the LED field gives no text.
		assertFalse(data.isFlashLed());
		assertFalse(flash.contains(BARCODE));
		assertTrue(data.isForceLedOffTransmission());
		assertEquals(Map.of(2, "apple"), texts(data, 0));
	}

	@Test
	void failedLabelExceptionIsThrownAtTheEndWithTheFinishedData() {
		DrawShapeTextBox fails = text("NAME", RuleAggregation.All);
		fails.addConversion(conv(ConversionToUpper.class));
		// After uppercasing, APPLE has 5 characters, more than the limit of 3, so this rule fails
		// the label with "Data too long.".
		fails.addRuleConvResult(rule(RuleDataLengthFail.class, null, "3"));
		DrawShapeTextBox after = text("NAME", RuleAggregation.All);
		// Padding to 7 with "*" puts two stars in front of "apple".
		after.addConversion(conv(ConversionPadWithCharacter.class, "7", "*", "false"));
		ESLView view = view(ViewType.PRICE, field(1, FieldPresentationType.Gfx, 0, fails), field(2, FieldPresentationType.Gfx, 0, after));

		FailedLabelException e = assertThrows(FailedLabelException.class, () -> generate(
				generator(new InMemoryAlertService(), new InMemoryFlashLedKeepAliveService(), new InMemoryGlobalParameterFactory()),
				model(EslDisplayType.DM), view));

		// Generation goes on past the failure. The exception carries the data of both fields, with
		// field 1 empty and field 2 finished.
		assertEquals("Data too long.", e.getCause().getMessage());
		assertEquals(Map.of(1, "", 2, "**apple"), texts(e.getFieldData(), 0));
	}

	@Test
	void checkedErrorsOfRulesAndConversionsCountAsFalse() {
		// Reading a property the item lacks is an error, which counts as false, so field 1 is
		// empty.
		DrawShapeTextBox missingProp = text("NAME", RuleAggregation.All, rule(RuleScriptlet.class, "NAME", "return #MISSING# == null;"));
		// LargerThan on "apple" errs and counts as false, but NotEqualsNull passes, which is
		// enough under Any.
		DrawShapeTextBox anyRule = text("NAME", RuleAggregation.Any, rule(RuleLargerThan.class, "NAME", "1"),
				rule(RuleNotEqualsNull.class, "NAME", ""));
		// The numeric check and the scriptlet both fail on this value, and the value passes
		// through them unchanged, so uppercasing gives APPLE.
		anyRule.addConversion(conv(ConversionNumericValueCheck.class, "EQUALS", "1", "x"));
		anyRule.addConversion(conv(ConversionScriptlet.class, "return #MISSING#;"));
		anyRule.addConversion(conv(ConversionToUpper.class));
		ESLView view = view(ViewType.PRICE, field(1, FieldPresentationType.Gfx, 0, missingProp), field(2, FieldPresentationType.Gfx, 0, anyRule));

		ESLFieldData data = generate(generator(new InMemoryAlertService(), new InMemoryFlashLedKeepAliveService(),
				new InMemoryGlobalParameterFactory()), model(EslDisplayType.DM), view);

		assertEquals(Map.of(1, "", 2, "APPLE"), texts(data, 0));

		// Logged at warn level without items, which generation allows, the errors still count as false.
		ESLView unlinked = view(ViewType.PRICE, field(3, FieldPresentationType.Gfx, -1,
				text("NAME", RuleAggregation.All, rule(RuleScriptlet.class, "NAME", "return #MISSING# == null;"))));
		// The level is saved and restored in finally, so the WARN setting does not carry into
		// other tests.
		Level level = LogManager.getLogger(ESLFieldGenerator.class).getLevel();
		Configurator.setLevel(ESLFieldGenerator.class.getName(), Level.WARN);
		try {
			ESLFieldData noItems = generator(new InMemoryAlertService(), new InMemoryFlashLedKeepAliveService(),
					new InMemoryGlobalParameterFactory()).generateESLData(BARCODE, model(EslDisplayType.DM), unlinked, null, null,
							null, TransmissionPriority.NORMAL, false, new PLRequestWaitererNoOp(), false);
			assertEquals(Map.of(3, ""), texts(noItems, 0));
		} finally {
			Configurator.setLevel(ESLFieldGenerator.class.getName(), level);
		}
	}

	/**
	 * Every generator built here refuses licences; the alerts, flash keep-alive and global
	 * parameters are the in-memory services each test passes in.
	 */
	private static ESLFieldGenerator generator(InMemoryAlertService alerts, InMemoryFlashLedKeepAliveService flash,
			InMemoryGlobalParameterFactory params) {
		return new ESLFieldGenerator(new RulesFactoryImpl(), new ConversionFactoryImpl(), params, flash,
				new RefusingLicenseService(), alerts);
	}

	/**
	 * One item at link order 0, and no links or ESL properties.
	 */
	private static ESLFieldData generate(ESLFieldGenerator gen, ESLModel model, ESLView view) {
		return gen.generateESLData(BARCODE, model, view, Map.of(0, item()), null, null, TransmissionPriority.NORMAL, false,
				new PLRequestWaitererNoOp(), false);
	}

	private static Item item() {
		Map<ItemPropertyName, ItemPropertyValue> props = new HashMap<>();
		// NOTE is kept as a key with a null value, which field 4 of the first test shows as empty
		// text.
		String[][] values = { { "PRICE", "1295" }, { "NAME", "apple" }, { "QTY", "2" }, { "NOTE", null } };
		for (String[] v : values) {
			props.put(new ItemPropertyName(v[0]), new ItemPropertyValue(new ItemPropertyName(v[0]), v[1]));
		}
		return new Item(new ItemId("1"), props, null);
	}

	/**
	 * Only the display type differs between tests; the driver has 8 pages and the shared palette.
	 */
	private static ESLModel model(EslDisplayType type) {
		EslDriverType driver = new EslDriverType();
		driver.setDisplayType(type);
		driver.setNoOfPages(8);
		driver.setColorPalette(PALETTE);
		ESLProduct product = new ESLProduct("product");
		product.addEslType(new ESLType(1, false, driver));
		ESLModel model = new ESLModel(new ConfigId(1), "model", 500, 500, 2000, ESLOrientation.DEGREES_0, 0, 0, 0, false);
		model.setProduct(product);
		return model;
	}

	private static ESLView view(ViewType type, ESLField... fields) {
		ESLView view = new ESLView("view", type);
		for (ESLField f : fields) {
			view.addField(f);
		}
		return view;
	}

	/**
	 * Link order is the key looked up in the item map. Several presentations make several pages,
	 * as field 1 of the scroll test shows.
	 */
	private static ESLField field(int id, FieldPresentationType type, int linkOrder, ESLFieldPresentation... pres) {
		ESLField field = new ESLField(new ConfigId(id), type, linkOrder);
		for (ESLFieldPresentation p : pres) {
			field.addPresentation(p);
		}
		return field;
	}

	/**
	 * A 100x20 text box on one ITEM property. itemAgg combines the given item rules, and rules on
	 * the converted value are always combined with All.
	 */
	private static DrawShapeTextBox text(String prop, RuleAggregation itemAgg, ESLRule... itemRules) {
		DrawShapeTextBox t = new DrawShapeTextBox(new Rectangle(0, 0, 100, 20), itemAgg, RuleAggregation.All, PALETTE);
		t.setMultiProp(mp(prop));
		for (ESLRule r : itemRules) {
			t.addRuleItemData(r);
		}
		return t;
	}

	/**
	 * A segment presentation on an ITEM property, written to the named driver field.
	 */
	private static ESLSegmentFieldPresentation seg(String prop, String name, boolean flashing) {
		return new ESLSegmentFieldPresentation(null, mp(prop), new SegmentFieldNameImpl(name), flashing, RuleAggregation.All,
				RuleAggregation.All);
	}

	/**
	 * A segment presentation with a hard value and no item property.
	 */
	private static ESLSegmentFieldPresentation segHard(String value, String name) {
		return new ESLSegmentFieldPresentation(value, null, new SegmentFieldNameImpl(name), false, RuleAggregation.All,
				RuleAggregation.All);
	}

	private static EslMultiItemProperty mp(String name) {
		EslMultiItemProperty m = new EslMultiItemProperty();
		m.setItemPropertyId(new ItemPropertyId(name, ItemPropertySourceType.ITEM));
		return m;
	}

	/**
	 * Rules are named by class. A null prop gives a rule with no item property, as used for the
	 * checks on the converted value.
	 */
	private static ESLRule rule(Class<?> clazz, String prop, String arg) {
		return new ESLRule(clazz.getName(), prop == null ? null : mp(prop), arg);
	}

	/**
	 * String arguments become literal values and EslMultiItemProperty arguments become
	 * item-property references; any other type fails the cast.
	 */
	private static ESLConversion conv(Class<?> clazz, Object... args) {
		ESLConversion c = new ESLConversion(clazz.getName());
		for (Object a : args) {
			c.addArgument(a instanceof String ? new ESLConversionArgument((String) a, null)
					: new ESLConversionArgument(null, (EslMultiItemProperty) a));
		}
		return c;
	}

	/**
	 * Maps field config id to text. A field with no data in the register is absent, which is how
	 * the tests see skipped fields.
	 */
	private static Map<Integer, String> texts(ESLFieldData data, int register) {
		Map<Integer, String> result = new HashMap<>();
		data.getFieldData(register).forEach((f, info) -> result.put(f.getId().getId(), info.getText()));
		return result;
	}
}
