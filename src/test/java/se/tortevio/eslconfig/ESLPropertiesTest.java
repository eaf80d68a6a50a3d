/*
 * Checks the built-in property defaults. After loadDefaultESLProperties, a fresh ESLProperties is
 * expected to hold exactly two label-sourced ids, PLBARCODE and LINK_DEPARTMENT, each mapped to an
 * empty string. DefaultLinkProperties is expected to offer a single entry at link order 0 whose
 * property set is empty.
 */
package se.tortevio.eslconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import se.tortevio.basesupport.pojo.labelinfo.LinkProperties;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId.ItemPropertySourceType;

class ESLPropertiesTest {

	@Test
	void defaultsAreTheRequiredVisibleLabelAndLinkProperties() {
		ESLProperties properties = new ESLProperties();
		properties.loadDefaultESLProperties();
		assertEquals(Map.of(new ItemPropertyId("PLBARCODE", ItemPropertySourceType.LABEL), "",
				new ItemPropertyId("LINK_DEPARTMENT", ItemPropertySourceType.LABEL), ""), properties.getAllESLProperties());
		properties.getAllESLProperties().keySet().forEach(id -> assertEquals(ItemPropertySourceType.LABEL, id.getSourceType()));

		// No system property is link sourced, so link order 0 holds an empty, shared property set.
		DefaultLinkProperties links = new DefaultLinkProperties();
		Map<Integer, LinkProperties> defaults = links.getDefaultLinkProperties();
		assertEquals(Set.of(0), defaults.keySet());
		assertTrue(defaults.get(0).getAllLinkProperties().isEmpty());
		// assertSame rather than assertEquals: a second call must hand back the identical object,
		// not a new empty set.
		assertSame(defaults.get(0), links.getDefaultLinkProperties().get(0));
	}
}
