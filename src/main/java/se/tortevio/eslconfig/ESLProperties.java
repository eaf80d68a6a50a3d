package se.tortevio.eslconfig;

import java.util.HashMap;
import java.util.Map;

import se.tortevio.basesupport.pojo.prc.ItemPropertyId;
import se.tortevio.basesupport.pojo.prc.SystemDefinedItemProperty;

public class ESLProperties {
	// getAllESLProperties returns this map itself, not a copy;
	// LinkOrderPropertyHelper reads it directly.
	private Map<ItemPropertyId, String> eslProperties = new HashMap<>();

	public void addESLProperty(ItemPropertyId id, String value) {
		eslProperties.put(id, value);
	}

	public Map<ItemPropertyId, String> getAllESLProperties() {
		return eslProperties;
	}

	/**
	 * Adds a default value for each required, GUI visible, label sourced
	 * property: empty string for plbarcode and link department, null otherwise.
	 */
	public void loadDefaultESLProperties() {
		for (SystemDefinedItemProperty x : SystemDefinedItemProperty.values()) {
			if (x.isRequired() && x.isVisibleInGui() && x.getSourceType() == ItemPropertyId.ItemPropertySourceType.LABEL) {
				if (x == SystemDefinedItemProperty.PLBARCODE || x == SystemDefinedItemProperty.LINK_DEPARTMENT) {
					addESLProperty(x.getDefaultItemPropertyId(), "");
				} else {
					addESLProperty(x.getDefaultItemPropertyId(), null);
				}
			}
		}
	}
}
