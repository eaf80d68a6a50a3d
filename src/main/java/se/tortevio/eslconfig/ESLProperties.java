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
		for (SystemDefinedItemProperty property : SystemDefinedItemProperty.values()) {
			if (property.isRequired() && property.isVisibleInGui() && property.getSourceType() == ItemPropertyId.ItemPropertySourceType.LABEL) {
				if (property == SystemDefinedItemProperty.PLBARCODE || property == SystemDefinedItemProperty.LINK_DEPARTMENT) {
					addESLProperty(property.getDefaultItemPropertyId(), "");
				} else {
					addESLProperty(property.getDefaultItemPropertyId(), null);
				}
			}
		}
	}
}
