package se.tortevio.basesupport.pojo.prc;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The definition of an item property, as the server lists it.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemProperty {

	/**
	 * Only the name is read; other JSON fields are ignored.
	 */
	private String name;
}
