package se.tortevio.basesupport.pojo.general;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The version of one named server component (jar).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionEntry {

	/**
	 * The component name. Lombok's equals compares both name and version.
	 */
	private String name;

	private String version;
}
