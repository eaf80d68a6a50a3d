/*
 * Checks the rule classes obtained from RulesFactoryImpl by class name. Most cases go through
 * check, which calls validateConversionResult with empty property and parameter maps, so only the
 * value and the rule's single argument matter. The item-data test instead calls validateInputData,
 * where the rule reads its property from the given map. The scriptlet test also pins the factory's
 * rule count at 14.
 */
package se.tortevio.eslconfig.rnc.rc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId.ItemPropertySourceType;
import se.tortevio.eslconfig.factories.RulesFactoryImpl;
import se.tortevio.eslconfig.rnc.Rule;
import se.tortevio.eslconfig.rnc.excpetion.FailedLabelException;
import se.tortevio.eslconfig.rnc.excpetion.PropertyDoesNotExistException;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;
import se.tortevio.eslconfig.rnc.excpetion.WrongArgumentType;
import se.tortevio.serverapi.ec.EslMultiItemProperty;

class RulesTest {

	private static final RulesFactoryImpl FACTORY = new RulesFactoryImpl();

	@Test
	void numericCompareRulesAreStrictAndRejectNonNumbers() throws Exception {
		// Both comparisons are strict, so equal values fail. An empty or null value gives false,
		// while text that is not a number throws WrongArgumentType.
		assertTrue(check(RuleLargerThan.class, "11", "10"));
		assertFalse(check(RuleLargerThan.class, "10", "10"));
		assertTrue(check(RuleSmallerThan.class, "9", "10"));
		assertFalse(check(RuleSmallerThan.class, "10", "10"));
		assertFalse(check(RuleLargerThan.class, "", "10"));
		assertFalse(check(RuleSmallerThan.class, null, "10"));
		assertThrows(WrongArgumentType.class, () -> check(RuleLargerThan.class, "abc", "10"));
	}

	@Test
	void stringEqualityRulesHonourCaseAndFailOnNull() throws Exception {
		assertTrue(check(RuleStringEquals.class, "Abc", "Abc"));
		assertFalse(check(RuleStringEquals.class, "abc", "Abc"));
		assertTrue(check(RuleStringEqualsCaseInsensitive.class, "abc", "ABC"));
		assertTrue(check(RuleStringNotEquals.class, "abc", "Abc"));
		assertFalse(check(RuleStringNotEqualsCaseInsensitive.class, "abc", "ABC"));
		assertTrue(check(RuleStringNotEqualsCaseInsensitive.class, "abd", "ABC"));
		// A null value makes every string rule false, the not-equals rules included.
		for (Class<?> c : List.of(RuleStringEquals.class, RuleStringEqualsCaseInsensitive.class, RuleStringNotEquals.class,
				RuleStringNotEqualsCaseInsensitive.class)) {
			assertFalse(check(c, null, "x"), c.getSimpleName());
		}
	}

	@Test
	void patternRulesMatchTheWholeInput() throws Exception {
		// A regexp must match the whole value, so "ab" does not match "abc"; an invalid pattern
		// such as "(ab" yields false rather than an exception.
		assertTrue(check(RuleRegexp.class, "12.95", "\\d+\\.\\d{2}"));
		assertFalse(check(RuleRegexp.class, "abc", "ab"));
		assertFalse(check(RuleRegexp.class, "abc", "(ab"));
		assertFalse(check(RuleRegexp.class, null, ".*"));
		// In the simple pattern, ? matches the B of "ABCxyz" and * the rest; the match starts at
		// the first character, so "xABC" fails.
		assertTrue(check(RuleSimpleRegexp.class, "ABCxyz", "A?C*"));
		assertFalse(check(RuleSimpleRegexp.class, "xABC", "A?C*"));
	}

	@Test
	void nullAndLengthRulesIncludingTheOnesThatFailTheLabel() throws Exception {
		// The null rules separate null from the empty string: "" counts as not null.
		assertTrue(check(RuleEqualsNull.class, null, null));
		assertFalse(check(RuleEqualsNull.class, "", null));
		assertTrue(check(RuleNotEqualsNull.class, "", null));
		// A five-character value passes a length of 5, while six characters fail, as does null.
		assertTrue(check(RuleDataLength.class, "abcde", "5"));
		assertFalse(check(RuleDataLength.class, "abcdef", "5"));
		assertFalse(check(RuleDataLength.class, null, "5"));
		// The Fail variants pass the same way, but throw FailedLabelException where the plain rule
		// returns false.
		assertTrue(check(RuleDataLengthFail.class, "abcde", "5"));
		assertThrows(FailedLabelException.class, () -> check(RuleDataLengthFail.class, "abcdef", "5"));
		assertTrue(check(RuleEqualsNullFail.class, "", null));
		assertThrows(FailedLabelException.class, () -> check(RuleEqualsNullFail.class, null, null));
	}

	@Test
	void itemDataRulesLookUpTheirPropertyAndFailOnAMissingItemProperty() throws Exception {
		Map<ItemPropertyName, String> props = new HashMap<>(Map.of(new ItemPropertyName("PRICE"), "150"));
		Rule larger = FACTORY.getRule(RuleLargerThan.class.getName());
		Rule notNull = FACTORY.getRule(RuleNotEqualsNull.class.getName());

		// PRICE is read from the map and 150 > 100. A missing label property makes the rule false,
		// but a missing item property throws PropertyDoesNotExistException.
		assertTrue(larger.validateInputData(props, Map.of(), mp("PRICE", ItemPropertySourceType.ITEM), "100"));
		assertFalse(notNull.validateInputData(props, Map.of(), mp("SHELF", ItemPropertySourceType.LABEL), ""));
		assertThrows(PropertyDoesNotExistException.class,
				() -> notNull.validateInputData(props, Map.of(), mp("SHELF", ItemPropertySourceType.ITEM), ""));
	}

	@Test
	void ruleScriptletReadsItsBindingsAndRefusesScriptsWithoutAResult() throws Exception {
		Rule script = FACTORY.getRule(RuleScriptlet.class.getName());
		Map<ItemPropertyName, String> props = Map.of(new ItemPropertyName("QTY"), "3");
		Map<String, String> params = Map.of("MAX", "5");

		// The script sees the value as input, #$QTY# as 3 and the global parameters through gp: 2
		// + 3 <= 5 is true, while 3 + 3 <= 5 is false.
		assertTrue(script.validateConversionResult("ab", props, params, "return input.length + #$QTY# <= gp.get('MAX');"));
		assertFalse(script.validateConversionResult("abc", props, params, "return input.length + #$QTY# <= gp.get('MAX');"));
		// The string 'true' counts as true and an object counts as false; a null value gives false
		// even when the script returns true.
		assertTrue(script.validateConversionResult("ab", props, params, "return 'true';"));
		assertFalse(script.validateConversionResult("ab", props, params, "return {};"));
		assertFalse(script.validateConversionResult(null, props, params, "return true;"));
		// A missing return, a syntax error and the unresolvable #NONE# placeholder all throw
		// RCEngineExecutionException.
		assertThrows(RCEngineExecutionException.class, () -> script.validateConversionResult("ab", props, params, "var x = 1;"));
		assertThrows(RCEngineExecutionException.class, () -> script.validateConversionResult("ab", props, params, "return ((;"));
		assertThrows(RCEngineExecutionException.class, () -> script.validateConversionResult("ab", props, params, "return #NONE#;"));
		assertEquals(14, FACTORY.getAllRules().size());
	}

	/**
	 * With empty property and parameter maps, only the value and the argument reach the rule.
	 */
	private static boolean check(Class<?> rule, String value, String arg) throws RCEngineExecutionException {
		return FACTORY.getRule(rule.getName()).validateConversionResult(value, Map.of(), Map.of(), arg);
	}

	private static EslMultiItemProperty mp(String name, ItemPropertySourceType source) {
		EslMultiItemProperty m = new EslMultiItemProperty();
		m.setItemPropertyId(new ItemPropertyId(name, source));
		return m;
	}
}
