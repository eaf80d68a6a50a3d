/*
 * Holds the server's version string read from JSON; properties not declared here are ignored.
 */
package se.tortevio.basesupport.pojo.general;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The server's version.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class SystemVersion {

	private String version;
}
