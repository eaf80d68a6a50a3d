package se.tortevio.basesupport.pojo.prc;

import se.tortevio.basesupport.pojo.prc.ItemPropertyId.ItemPropertySourceType;

/**
 * Item properties defined by the system itself. Each appears in the property maps under its
 * constant name.
 */
public enum SystemDefinedItemProperty {
	/** The first SIC code of the item. */
	SIC_NUMBER(ItemPropertySourceType.ITEM, false, true),
	/** Time of the item's last price file update. */
	PFI_UPDATE_TIME(ItemPropertySourceType.ITEM, false, true),
	/** The label's barcode. */
	PLBARCODE(ItemPropertySourceType.LABEL, true, true),
	/** The department of the label's link. */
	LINK_DEPARTMENT(ItemPropertySourceType.LABEL, true, true);

	private final ItemPropertySourceType sourceType;
	private final boolean required;
	private final boolean visibleInGui;

	/**
	 * Arguments in order: source type, required, visible in GUI. Only the LABEL constants are
	 * required.
	 */
	SystemDefinedItemProperty(ItemPropertySourceType sourceType, boolean required, boolean visibleInGui) {
		this.sourceType = sourceType;
		this.required = required;
		this.visibleInGui = visibleInGui;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isVisibleInGui() {
		return visibleInGui;
	}

	public ItemPropertySourceType getSourceType() {
		return sourceType;
	}

	/**
	 * @return a new id, named as the constant, with this property's source type
	 */
	public ItemPropertyId getDefaultItemPropertyId() {
		// Returns a new id on each call. It equals any id named, for example, "PLBARCODE",
		// whatever that id's source type.
		return new ItemPropertyId(name(), sourceType);
	}
}
