/*
 * Checks that ESLField.verifyRulesAndConversions resolves each rule and conversion class name
 * through the rule and conversion factories and checks their arguments. The verify helper places
 * the given item-data rules, result rules and conversions on one text box inside one gfx field.
 * The refused helper runs the same setup and returns the ViolationType carried by the
 * RuleConversionSetupViolation it expects.
 */
package se.tortevio.eslconfig.rnc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.List;

import org.junit.jupiter.api.Test;

import se.tortevio.basesupport.pojo.prc.ItemPropertyId;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId.ItemPropertySourceType;
import se.tortevio.esl.image.shapes.DrawShapeTextBox;
import se.tortevio.eslconfig.configpojo.ESLConversion;
import se.tortevio.eslconfig.configpojo.ESLConversionArgument;
import se.tortevio.eslconfig.configpojo.ESLField;
import se.tortevio.eslconfig.configpojo.ESLRule;
import se.tortevio.eslconfig.factories.ConversionFactoryImpl;
import se.tortevio.eslconfig.factories.RulesFactoryImpl;
import se.tortevio.eslconfig.rnc.rc.ConversionAddDecimalPoint;
import se.tortevio.eslconfig.rnc.rc.ConversionScriptlet;
import se.tortevio.eslconfig.rnc.rc.RuleLargerThan;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.ec.EslMultiItemProperty;
import se.tortevio.serverapi.enums.FieldPresentationType;
import se.tortevio.serverapi.enums.RuleAggregation;
import se.tortevio.serverapi.enums.ViolationType;
import se.tortevio.serverapi.exception.RuleConversionSetupViolation;

class RCHelperTest {

	@Test
	void fieldVerificationRefusesRulesAndConversionsSetUpWrongly() throws Exception {
		EslMultiItemProperty price = new EslMultiItemProperty();
		price.setItemPropertyId(new ItemPropertyId("PRICE", ItemPropertySourceType.ITEM));
		String larger = RuleLargerThan.class.getName();
		String decimal = ConversionAddDecimalPoint.class.getName();
		String script = ConversionScriptlet.class.getName();

		// A well-formed setup: an item rule with a property and a limit, a decimal-point
		// conversion with separator and count, and a scriptlet with a return; no exception is
		// expected.
		verify(List.of(new ESLRule(larger, price, "100")), List.of(), conv(decimal, ".", "2"), conv(script, "return input;"));
		// An unknown class name is reported as a missing rule, not as an argument error.
		assertEquals(ViolationType.ERROR_RULE_DOES_NOT_EXIST, refused(List.of(new ESLRule("no.Such", price, "1")), List.of()));
		// RuleLargerThan used as an item-data rule needs a property to read, so a null property
		// gives ERROR_RULE_ARGUMENT.
		assertEquals(ViolationType.ERROR_RULE_ARGUMENT, refused(List.of(new ESLRule(larger, null, "100")), List.of()));
		// Used as a result rule it needs its comparison value, so a null value fails too.
		assertEquals(ViolationType.ERROR_RULE_ARGUMENT, refused(List.of(), List.of(new ESLRule(larger, null, null))));
		assertEquals(ViolationType.ERROR_CONVERSION_DOES_NOT_EXIST, refused(List.of(), List.of(), conv("no.Such")));
		// ConversionAddDecimalPoint given only the separator lacks its decimal count.
		assertEquals(ViolationType.ERROR_CONVERSION_ARGUMENT, refused(List.of(), List.of(), conv(decimal, ".")));
		// An empty script is refused at setup, before anything runs.
		assertEquals(ViolationType.ERROR_CONVERSION_ARGUMENT, refused(List.of(), List.of(), conv(script, "")));
		// A script that calls importPackage is refused at setup, even though it also returns the
		// input.
		assertEquals(ViolationType.ERROR_CONVERSION_ARGUMENT,
				refused(List.of(), List.of(), conv(script, "importPackage(java.io); return input;")));
	}

	private static ViolationType refused(List<ESLRule> itemRules, List<ESLRule> resultRules, ESLConversion... convs) {
		// getErrorCause tells which check failed, so each case asserts the kind of violation and
		// not just that one occurred.
		return assertThrows(RuleConversionSetupViolation.class, () -> verify(itemRules, resultRules, convs)).getErrorCause();
	}

	private static void verify(List<ESLRule> itemRules, List<ESLRule> resultRules, ESLConversion... convs)
			throws RuleConversionSetupViolation {
		DrawShapeTextBox pres = new DrawShapeTextBox(new Rectangle(0, 0, 10, 10), RuleAggregation.All, RuleAggregation.All,
				List.of(Color.BLACK, Color.WHITE));
		// Item rules and result rules go into separate lists on the presentation, which is why the
		// two argument errors above differ only in the list used.
		itemRules.forEach(pres::addRuleItemData);
		resultRules.forEach(pres::addRuleConvResult);
		for (ESLConversion c : convs) {
			pres.addConversion(c);
		}
		ESLField field = new ESLField(new ConfigId(1), FieldPresentationType.Gfx, 0);
		field.addPresentation(pres);
		// Fresh factories on each call; verification looks every name up in them.
		field.verifyRulesAndConversions(new RulesFactoryImpl(), new ConversionFactoryImpl());
	}

	/**
	 * Each argument becomes a literal, and the property slot stays null.
	 */
	private static ESLConversion conv(String clazz, String... args) {
		ESLConversion c = new ESLConversion(clazz);
		for (String a : args) {
			c.addArgument(new ESLConversionArgument(a, null));
		}
		return c;
	}
}
