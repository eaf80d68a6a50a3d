/*
 * Data holder naming one server file and its category; FileContentWrapper carries it beside the
 * file's bytes.
 */
package se.tortevio.basesupport.pojo.file;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Describes a file on the server.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileWrapper {

	private String name;

	private FileType type;
}
