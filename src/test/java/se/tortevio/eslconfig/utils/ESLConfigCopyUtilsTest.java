/*
 * Checks ESLConfigCopyUtils.createDeepCopy on a whole model and on single field presentations. The
 * helper model(withType) builds one product with default model 3, a view 10 and fields 11 and 12.
 * The tests copy that model with an id counter, without a counter, and with a product that has no
 * type. Copies are compared with the originals by identity, by equals and by their JSON from
 * CustomObjectMapper. Each test builds its own model, so the product's model list starts with only
 * the original in it.
 */
package se.tortevio.eslconfig.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import se.tortevio.basesupport.pojo.error.PricerRuntimeException;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId;
import se.tortevio.commons.enums.EslDisplayType;
import se.tortevio.esl.image.shapes.BarcodeType;
import se.tortevio.esl.image.shapes.DrawShapeBarcode;
import se.tortevio.esl.image.shapes.DrawShapeLine;
import se.tortevio.esl.image.shapes.DrawShapeTextBox;
import se.tortevio.esl.type.EslDriverType;
import se.tortevio.eslconfig.configpojo.ESLField;
import se.tortevio.eslconfig.configpojo.ESLFieldPresentation;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.eslconfig.configpojo.ESLProduct;
import se.tortevio.eslconfig.configpojo.ESLSegmentFieldPresentation;
import se.tortevio.eslconfig.configpojo.ESLType;
import se.tortevio.eslconfig.configpojo.ESLView;
import se.tortevio.pricerlabel.driver.SegmentFieldNameImpl;
import se.tortevio.serialization.CustomObjectMapper;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.ec.EslMultiItemProperty;
import se.tortevio.serverapi.enums.ESLOrientation;
import se.tortevio.serverapi.enums.FieldPresentationType;
import se.tortevio.serverapi.enums.RuleAggregation;
import se.tortevio.serverapi.enums.ViewType;

class ESLConfigCopyUtilsTest {

	/**
	 * Two colours, the second being white with alpha 100 of 255; the same list goes to the driver
	 * type and to every shape built here.
	 */
	private static final List<Color> PALETTE = List.of(Color.BLACK, new Color(255, 255, 255, 100));
	/**
	 * Shape presentations are compared through their JSON text, so equal output means the copy
	 * carries the same settings.
	 */
	private static final CustomObjectMapper MAPPER = new CustomObjectMapper();

	@Test
	void modelCopyGetsFreshIdsAndJoinsProductAsNonDefault() throws Exception {
		ESLModel model = model(true);
		ESLProduct product = model.getProduct();
		AtomicInteger counter = new AtomicInteger(-5);
		// With a counter starting at -5, ids are handed out in the order model, view, then fields,
		// each taking the current value and lowering it by one: model -5, view -6, fields -7 and
		// -8, leaving the counter at -9.
		ESLModel copy = ESLConfigCopyUtils.createDeepCopy(model, counter);

		assertEquals(-5, copy.getId().getId());
		ESLView view = copy.getAllViews().get(0);
		assertEquals(-6, view.getId().getId());
		assertEquals(List.of(new ConfigId(-7), new ConfigId(-8)), view.getFields().stream().map(ESLField::getId).toList());
		assertEquals(-9, counter.get());
		// The copy is appended to the original's product after the original, and that same product
		// object is set on the copy.
		assertEquals(List.of(model, copy), product.getAllModels());
		assertSame(product, copy.getProduct());
		// The default flag is not carried over: the original stays default and the copy does not.
		assertFalse(copy.isDefault());
		assertTrue(model.isDefault());
		// The original view keeps id 10, so new ids are set on the copy only.
		ESLView original = model.getAllViews().get(0);
		assertEquals(new ConfigId(10), original.getId());
		// Presentations are new objects in the copy, yet the line presentation of field 12 still
		// serializes to the same JSON.
		assertNotSame(original.getField(0).getPresentation(0), view.getField(0).getPresentation(0));
		assertEquals(MAPPER.writeValueAsString(original.getFields().get(1).getPresentations()),
				MAPPER.writeValueAsString(view.getFields().get(1).getPresentations()));

		// Without a counter the copy keeps its ids and is not added to the product.
		assertEquals(new ConfigId(3), ESLConfigCopyUtils.createDeepCopy(model, null).getId());
		assertEquals(2, product.getAllModels().size());
	}

	@Test
	void modelOfProductWithoutTypeIsRefused() {
		ESLModel model = model(false);
		// model(false) gives a product with no ESLType, and copying its model with a counter must
		// fail with PricerRuntimeException.
		assertThrows(PricerRuntimeException.class, () -> ESLConfigCopyUtils.createDeepCopy(model, new AtomicInteger(-5)));
	}

	@Test
	void presentationCopyIsEqualAndSeparate() throws Exception {
		EslMultiItemProperty multi = new EslMultiItemProperty();
		multi.setItemPropertyId(new ItemPropertyId("PRICE", ItemPropertyId.ItemPropertySourceType.ITEM));
		ESLSegmentFieldPresentation segment = new ESLSegmentFieldPresentation(null, multi, new SegmentFieldNameImpl("PRICE"), true,
				RuleAggregation.All, RuleAggregation.Any);
		ESLFieldPresentation copy = ESLConfigCopyUtils.createDeepCopy(segment);
		// The copy of a segment presentation must equal the original yet be a different object,
		// and its multi-item property must still equal the PRICE property set above.
		assertEquals(segment, copy);
		assertNotSame(segment, copy);
		assertEquals(multi, ((ESLSegmentFieldPresentation) copy).getMultiProp());

		// Two kinds of shapes go through the same presentation copy; each copy must keep the exact
		// runtime class and give identical JSON.
		for (ESLFieldPresentation shape : List.of(
				new DrawShapeBarcode(BarcodeType.EAN8, new Rectangle(1, 2, 60, 30), RuleAggregation.All, RuleAggregation.All, PALETTE),
				new DrawShapeLine(new Point(0, 5), new Point(90, 5), RuleAggregation.Any, RuleAggregation.All, PALETTE))) {
			ESLFieldPresentation shapeCopy = ESLConfigCopyUtils.createDeepCopy(shape);
			assertSame(shape.getClass(), shapeCopy.getClass());
			assertEquals(MAPPER.writeValueAsString(shape), MAPPER.writeValueAsString(shapeCopy));
		}
	}

	/**
	 * Default model 3 of product 1 with price view 10 holding fields 11 and 12; the product gets a
	 * DM type only when asked.
	 */
	private static ESLModel model(boolean withType) {
		ESLProduct product = new ESLProduct(new ConfigId(1), "Product");
		if (withType) {
			EslDriverType driver = new EslDriverType();
			driver.setDisplayType(EslDisplayType.DM);
			driver.setNoOfPages(8);
			driver.setColorPalette(PALETTE);
			// Only with this type registered can the model be copied with a counter, as the
			// refusal test shows.
			product.addEslType(new ESLType(new ConfigId(2), 42, false, driver));
		}
		ESLModel model = new ESLModel(new ConfigId(3), "Model", 0, 0, 0, ESLOrientation.DEGREES_0, 0, 0, 0, false);
		product.addEslModel(model);
		// Marks the model as default, which the copy test expects the original to keep.
		product.setDefaultModel(model);

		ESLView view = new ESLView(new ConfigId(10), "Price", ViewType.PRICE, false);
		DrawShapeTextBox text = new DrawShapeTextBox(new Rectangle(0, 0, 80, 20), RuleAggregation.All, RuleAggregation.All, PALETTE);
		text.setHardValue("Text");
		ESLField textField = new ESLField(new ConfigId(11), FieldPresentationType.Gfx, 0);
		textField.addPresentation(text);
		view.addField(textField);
		ESLField lineField = new ESLField(new ConfigId(12), FieldPresentationType.Gfx, 0);
		lineField.addPresentation(new DrawShapeLine(new Point(0, 30), new Point(80, 30), RuleAggregation.All, RuleAggregation.All, PALETTE));
		view.addField(lineField);
		// The view is registered under the key IPF; getAllViews().get(0) in the copy test relies
		// on it being the only view.
		model.addView("IPF", view);
		return model;
	}
}
