package se.tortevio.basesupport.pojo.iteminfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An item as the server returns it: its id, its property values keyed by property name and its
 * SIC codes.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class Item {

	private ItemId itemId;

	/**
	 * Keys compare by name only, so an ItemPropertyId or a plain ItemPropertyName of the same name
	 * finds the same entry.
	 */
	private Map<ItemPropertyName, ItemPropertyValue> itemProperties;

	private List<String> sicList;
}
