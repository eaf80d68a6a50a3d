package se.tortevio.basesupport.pojo.iteminfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The value of one property of an item; the value may be null.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemPropertyValue {

	/**
	 * Held as a plain name, without a source type.
	 */
	private ItemPropertyName name;

	private String value;
}
