/*
 * Runs conversion classes by name through ConversionFactoryImpl. Each run gets an input string,
 * fixed item properties (QTY, NAME, ALT), fixed global parameters (TAX, MAP, BITS) and arguments
 * that are either literal strings or item property references. The run helper is the single path
 * into execute, so each expected value below is traced from these shared maps. The tests cover
 * trimming, number formatting, calculations, value checks, lookups and script conversions, plus
 * the rule that only ConversionReplaceNull turns a null input into something other than null.
 */
package se.tortevio.eslconfig.rnc.rc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId.ItemPropertySourceType;
import se.tortevio.eslconfig.factories.ConversionFactoryImpl;
import se.tortevio.eslconfig.rnc.Conversion;
import se.tortevio.eslconfig.rnc.ConversionResult;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;
import se.tortevio.eslconfig.rnc.excpetion.WrongArgumentType;
import se.tortevio.serverapi.ec.EslMultiItemProperty;

class ConversionsTest {

	private static final ConversionFactoryImpl FACTORY = new ConversionFactoryImpl();
	private static final Map<ItemPropertyName, String> PROPS = Map.of(new ItemPropertyName("QTY"), "4",
			new ItemPropertyName("NAME"), "apple", new ItemPropertyName("ALT"), "sale");
	/**
	 * MAP holds ';'-separated key=value pairs, with C lacking a value; BITS gives one letter per
	 * bit position.
	 */
	private static final Map<String, String> PARAMS = Map.of("TAX", "3", "MAP", "A=1;B=2;C", "BITS", "ABCD");
	private static final EslMultiItemProperty QTY = mp("QTY", ItemPropertySourceType.ITEM);
	/**
	 * Label-sourced and absent from PROPS; conversions that read it are expected to return their
	 * input unchanged.
	 */
	private static final EslMultiItemProperty MISSING_LABEL = mp("SHELF", ItemPropertySourceType.LABEL);

	@Test
	void trimmingConversionsRemoveWholeRunsOrCounts() throws Exception {
		assertEquals("120", run(ConversionRemoveLeadingZeroes.class, "0120"));
		// A run made only of zeroes trims to an empty string, not to "0".
		assertEquals("", run(ConversionRemoveLeadingZeroes.class, "000"));
		assertEquals("1.5", run(ConversionRemoveTrailingZeroes.class, "1.500"));
		assertEquals("12", run(ConversionRemoveLeadingCharacter.class, "0012", "0"));
		// The expected "b" shows that only the argument's first character is stripped: both
		// leading 'a's go and 'b' stays. An empty argument removes nothing.
		assertEquals("b", run(ConversionRemoveLeadingCharacter.class, "aab", "ab"));
		assertEquals("x", run(ConversionRemoveLeadingCharacter.class, "x", ""));
		assertEquals("12", run(ConversionRemoveTrailingCharacter.class, "1200", "0"));
		assertEquals("cde", run(ConversionRemoveLeadingNumberOfCharacters.class, "abcde", "2"));
		// A count past the end empties the string, while a negative count throws.
		assertEquals("", run(ConversionRemoveLeadingNumberOfCharacters.class, "abc", "5"));
		assertThrows(RCEngineExecutionException.class, () -> run(ConversionRemoveLeadingNumberOfCharacters.class, "abc", "-1"));
		// The last two digits form the fraction: "1234" splits into integer 12 and fraction 34,
		// and "5" has an empty integer part with fraction 5.
		assertEquals("12", run(ConversionReturnInteger.class, "1234"));
		assertEquals("", run(ConversionReturnInteger.class, "5"));
		assertEquals("34", run(ConversionReturnFraction.class, "1234"));
		assertEquals("5", run(ConversionReturnFraction.class, "5"));
		assertEquals("abc", run(ConversionToLower.class, "AbC"));
		assertEquals("ABC", run(ConversionToUpper.class, "AbC"));
	}

	@Test
	void numberFormattingConversions() throws Exception {
		// The separator goes before the last N digits: "1295" with 2 gives "12.95", and with 0 the
		// separator trails. A backslash separator is kept literally.
		assertEquals("12.95", run(ConversionAddDecimalPoint.class, "1295", ".", "2"));
		assertEquals("1295,", run(ConversionAddDecimalPoint.class, "1295", ",", "0"));
		assertEquals("12\\95", run(ConversionAddDecimalPoint.class, "1295", "\\", "2"));
		// Inputs no longer than the decimal count, or containing non-digits, come back unchanged.
		assertEquals("95", run(ConversionAddDecimalPoint.class, "95", ".", "2"));
		assertEquals("12a", run(ConversionAddDecimalPoint.class, "12a", ".", "2"));
		// Rounding is half-up on the decimal value as written, so 2.5 becomes 3 and 1.005 becomes
		// 1.01. Missing decimals are padded with zeros, a negative count leaves the input as it
		// is, and non-numbers throw WrongArgumentType.
		assertEquals("3", run(ConversionRoundToNumberOfDecimals.class, "2.5", "0"));
		assertEquals("1.01", run(ConversionRoundToNumberOfDecimals.class, "1.005", "2"));
		assertEquals("3.00", run(ConversionRoundToNumberOfDecimals.class, "3", "2"));
		assertEquals("3.14159", run(ConversionRoundToNumberOfDecimals.class, "3.14159", "-1"));
		assertThrows(WrongArgumentType.class, () -> run(ConversionRoundToNumberOfDecimals.class, "abc", "2"));
		// Arguments are length, pad character and whether to pad on the right. "42" padded to
		// length 5 gains three zeros, and a longer input is not cut.
		assertEquals("00042", run(ConversionPadWithCharacter.class, "42", "5", "0", "false"));
		assertEquals("42000", run(ConversionPadWithCharacter.class, "42", "5", "0", "true"));
		assertEquals("123456", run(ConversionPadWithCharacter.class, "123456", "5", "0", "false"));
	}

	@Test
	void calculationsWithItemPropertiesLiteralsAndGlobalParameters() throws Exception {
		// Arguments are operand, operation and reverse flag: 10 / QTY(4) = 2.5, and reversed 4 /
		// 10 = 0.4. Results print as doubles ("13.0"), while an unreadable label property returns
		// the input "10" untouched.
		assertEquals("2.5", run(ConversionItemPropBasedCalculations.class, "10", QTY, "DIVIDE", "false"));
		assertEquals("0.4", run(ConversionItemPropBasedCalculations.class, "10", QTY, "DIVIDE", "true"));
		assertEquals("13.0", run(ConversionItemPropBasedCalculations.class, "10", "3", "ADD", "false"));
		assertEquals("10", run(ConversionItemPropBasedCalculations.class, "10", MISSING_LABEL, "ADD", "false"));
		assertThrows(WrongArgumentType.class, () -> run(ConversionItemPropBasedCalculations.class, "x", "3", "ADD", "false"));
		// Here the operand names a global parameter. TAX = 3 gives 10 - 3 = 7.0 and, reversed, 3 -
		// 10 = -7.0; 5 * 3 = 15.0 either way. An unknown parameter leaves "10".
		assertEquals("7.0", run(ConversionGlobalParameterBasedCalculations.class, "10", "TAX", "SUBTRACT", "false"));
		assertEquals("-7.0", run(ConversionGlobalParameterBasedCalculations.class, "10", "TAX", "SUBTRACT", "true"));
		assertEquals("15.0", run(ConversionGlobalParameterBasedCalculations.class, "5", "TAX", "MULTIPLY", "true"));
		assertEquals("10", run(ConversionGlobalParameterBasedCalculations.class, "10", "NONE", "ADD", "false"));
	}

	@Test
	void checksAndReplacementsIncludingNullInput() throws Exception {
		// Arguments are comparison, length and replacement. The replacement is returned when the
		// length test holds ("abc" has 3 characters); otherwise the input is returned.
		assertEquals("N/A", run(ConversionNumberOfCharacterCheck.class, "abc", "EQUALS", "3", "N/A"));
		assertEquals("ab", run(ConversionNumberOfCharacterCheck.class, "ab", "EQUALS", "3", "N/A"));
		assertEquals("long", run(ConversionNumberOfCharacterCheck.class, "abcd", "GREATER_THAN", "3", "long"));
		// Values compare numerically, so "1.0" equals 1; 5 < 2 is false, so "5" is kept, and a
		// non-numeric input throws.
		assertEquals("one", run(ConversionNumericValueCheck.class, "1.0", "EQUALS", "1", "one"));
		assertEquals("5", run(ConversionNumericValueCheck.class, "5", "LESS_THAN", "2", "x"));
		assertThrows(RCEngineExecutionException.class, () -> run(ConversionNumericValueCheck.class, "abc", "EQUALS", "1", "x"));
		EslMultiItemProperty alt = mp("ALT", ItemPropertySourceType.ITEM);
		// When the comparison holds, the input is replaced by the ALT property ("sale"). The
		// compare value "1 000" is expected to read as 1000; 5 < 5 keeps "5", and an unknown
		// operator throws.
		assertEquals("sale", run(ConversionAlternativeDataSource.class, "0", alt, "LESS_EQUALS_THAN", "0"));
		assertEquals("sale", run(ConversionAlternativeDataSource.class, "1000", alt, "GREATER_EQUALS_THAN", "1 000"));
		assertEquals("5", run(ConversionAlternativeDataSource.class, "5", alt, "LESS_THAN", "5"));
		assertThrows(RCEngineExecutionException.class, () -> run(ConversionAlternativeDataSource.class, "5", alt, "BELOW", "5"));
		// The flag picks prefix (true) or suffix (false). The content can be a literal or an item
		// property, and a missing label property adds nothing.
		assertEquals("kr10", run(ConversionAddContent.class, "10", "kr", "true"));
		assertEquals("10apple", run(ConversionAddContent.class, "10", mp("NAME", ItemPropertySourceType.ITEM), "false"));
		assertEquals("10", run(ConversionAddContent.class, "10", MISSING_LABEL, "false"));
		// Only a null input is replaced, either by a literal or by a property value (QTY = 4); an
		// empty string passes through.
		assertEquals("-", run(ConversionReplaceNull.class, null, "-"));
		assertEquals("4", run(ConversionReplaceNull.class, null, QTY));
		assertEquals("", run(ConversionReplaceNull.class, "", "-"));
		// Every other conversion the factory lists is expected to return null for a null input,
		// and its name labels the failure.
		for (Conversion c : FACTORY.getAllConversions()) {
			if (!(c instanceof ConversionReplaceNull)) {
				assertNull(c.execute(null, PROPS, PARAMS, List.of()), c.getName());
			}
		}
	}

	@Test
	void lookupConversionsUseTokensMapsAndPatterns() throws Exception {
		// Token indexes start at 0 and empty tokens count: in "a;b;;d" index 2 is "" and index 3
		// is "d". An index past the end gives "", and a delimiter longer than one character
		// throws.
		assertEquals("d", run(ConversionGetToken.class, "a;b;;d", ";", "3"));
		assertEquals("", run(ConversionGetToken.class, "a;b;;d", ";", "2"));
		assertEquals("", run(ConversionGetToken.class, "a;b;;d", ";", "9"));
		assertThrows(RCEngineExecutionException.class, () -> run(ConversionGetToken.class, "a;b", ";;", "1"));
		// The map text comes from the MAP global parameter, split on ';' and '='. B gives 2, C has
		// no value so "", and a missing parameter throws.
		assertEquals("2", run(ConversionHashMap.class, "B", "MAP", ";", "="));
		assertEquals("", run(ConversionHashMap.class, "C", "MAP", ";", "="));
		assertThrows(RCEngineExecutionException.class, () -> run(ConversionHashMap.class, "B", "NOMAP", ";", "="));
		// Each 1 in the input selects the BITS letter at that position, so "1010" gives A and C;
		// with the flag set, each 0 becomes a space. An input whose length differs from BITS
		// ("101" against four letters) is returned as is.
		assertEquals("AC", run(ConversionStringBitMap.class, "1010", "BITS", "false"));
		assertEquals("A C ", run(ConversionStringBitMap.class, "1010", "BITS", "true"));
		assertEquals("101", run(ConversionStringBitMap.class, "101", "BITS", "false"));
		// Every match is replaced, and the replacement may use group references, here swapping
		// year and month.
		assertEquals("ab", run(ConversionRegexpReplace.class, "a1b2", "[0-9]", ""));
		assertEquals("01/2024", run(ConversionRegexpReplace.class, "2024-01", "(\\d+)-(\\d+)", "$2/$1"));
	}

	@Test
	void conversionScriptletReturnsTextAndFieldProperties() throws Exception {
		// #$QTY# is replaced by the QTY property, giving "AB" + 4; a plain return gives text only,
		// with no overridden properties.
		ConversionResult upper = (ConversionResult) run(ConversionScriptlet.class, "ab", "return input.toUpperCase() + #$QTY#;");
		assertEquals("AB4", upper.getText());
		assertEquals(Map.of(), upper.getOverriddenFieldProperties());
		assertEquals("42", ((ConversionResult) run(ConversionScriptlet.class, "x", "return 6 * 7;")).getText());
		// An object result supplies the text from its value key and every other key as an
		// overridden field property; without value, the object's string form becomes the text.
		ConversionResult props = (ConversionResult) run(ConversionScriptlet.class, "x", "return {value: 'v', BOLD: true};");
		assertEquals("v", props.getText());
		assertEquals(Map.of("BOLD", true), props.getOverriddenFieldProperties());
		assertEquals("[object Object]", ((ConversionResult) run(ConversionScriptlet.class, "x", "return {other: 1};")).getText());
		// A script with no return throws, and a call with no script argument at all throws
		// IllegalArgumentException.
		assertThrows(RCEngineExecutionException.class, () -> run(ConversionScriptlet.class, "x", "var y = 1;"));
		assertThrows(IllegalArgumentException.class, () -> run(ConversionScriptlet.class, "x"));
	}

	/**
	 * Looks the conversion up by class name, as configuration does, and passes the shared PROPS
	 * and PARAMS.
	 */
	private static Object run(Class<?> conversion, String input, Object... args) throws RCEngineExecutionException {
		return FACTORY.getConversion(conversion.getName()).execute(input, PROPS, PARAMS, Arrays.asList(args));
	}

	private static EslMultiItemProperty mp(String name, ItemPropertySourceType source) {
		EslMultiItemProperty m = new EslMultiItemProperty();
		m.setItemPropertyId(new ItemPropertyId(name, source));
		return m;
	}
}
