/*
 * Fills one LinkProperties at construction and hands it out keyed by link order 0, so it pairs
 * with an item placed at order 0.
 */
package se.tortevio.eslconfig;

import java.util.HashMap;
import java.util.Map;

import se.tortevio.basesupport.pojo.labelinfo.LinkProperties;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId;
import se.tortevio.basesupport.pojo.prc.SystemDefinedItemProperty;

/**
 * Default link properties: every required, GUI visible, link sourced item
 * property with a null value, mapped to link order 0.
 */
public class DefaultLinkProperties {

	/**
	 * Field initializers run before the constructor body, so linkProperties already exists when it
	 * is filled here.
	 */
	public DefaultLinkProperties() {
		loadDefaultESLProperties();
	}

	private LinkProperties linkProperties = new LinkProperties(new HashMap<>());

	private void loadDefaultESLProperties() {
		for (SystemDefinedItemProperty property : SystemDefinedItemProperty.values()) {
			if (property.isRequired() && property.isVisibleInGui() && property.getSourceType() == ItemPropertyId.ItemPropertySourceType.LINK) {
				linkProperties.addLinkProperty(property.getDefaultItemPropertyId(), null);
			}
		}
	}

	/**
	 * Each call returns a new map, but all of them hold the same LinkProperties instance, so a
	 * change made through one result shows in later ones.
	 */
	public Map<Integer, LinkProperties> getDefaultLinkProperties() {
		Map<Integer, LinkProperties> defaultLinkProperties = new HashMap<>();
		defaultLinkProperties.put(0, linkProperties);
		return defaultLinkProperties;
	}

}
