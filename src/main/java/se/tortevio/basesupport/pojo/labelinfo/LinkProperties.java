package se.tortevio.basesupport.pojo.labelinfo;

import java.util.Map;

import se.tortevio.basesupport.pojo.prc.ItemPropertyId;

/**
 * The properties of a link, kept in the map given at construction. Values are expected to be
 * Strings or null.
 */
public class LinkProperties {

	private final Map<ItemPropertyId, Object> linkProperties;

	/**
	 * The map is kept as given, not copied. With a null map, addLinkProperty throws
	 * NullPointerException.
	 */
	public LinkProperties(Map<ItemPropertyId, Object> linkProperties) {
		this.linkProperties = linkProperties;
	}

	/**
	 * In a hash map, this replaces any value under an id of the same name, whatever its source
	 * type.
	 */
	public void addLinkProperty(ItemPropertyId id, Object value) {
		linkProperties.put(id, value);
	}

	/**
	 * @return the live map, not a copy
	 */
	public Map<ItemPropertyId, Object> getAllLinkProperties() {
		return linkProperties;
	}
}
