package se.tortevio.basesupport.pojo.general;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A named global parameter and its value, as the server lists them.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class GlobalParameter {

	private String name;

	/**
	 * Kept as text. The example copies each name and value into an InMemoryGlobalParameterFactory.
	 */
	private String value;
}
