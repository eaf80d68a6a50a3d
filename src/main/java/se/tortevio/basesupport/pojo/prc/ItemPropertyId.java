package se.tortevio.basesupport.pojo.prc;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;

/**
 * An item property name together with where its value comes from. equals and hashCode are the
 * name-only ones of ItemPropertyName, so an id and a plain name of the same name are equal. In
 * JSON: {"name":"X","sourceType":"LABEL"}.
 */
public class ItemPropertyId extends ItemPropertyName {

	private static final long serialVersionUID = 1L;

	/**
	 * Where the value of a property comes from.
	 */
	public enum ItemPropertySourceType {
		LABEL, LINK, ITEM
	}

	/**
	 * Not part of equals or hashCode, so ids that differ only in source type are equal and collide
	 * as map keys.
	 */
	private ItemPropertySourceType sourceType;

	/**
	 * Name and source type stay null until set.
	 */
	public ItemPropertyId() {
	}

	public ItemPropertyId(String name, ItemPropertySourceType sourceType) {
		super(name);
		this.sourceType = sourceType;
	}

	public ItemPropertySourceType getSourceType() {
		return sourceType;
	}

	public void setSourceType(ItemPropertySourceType sourceType) {
		this.sourceType = sourceType;
	}
}
