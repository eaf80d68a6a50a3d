package se.tortevio.basesupport.pojo.file;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A file on the server with its raw bytes; Jackson writes the bytes as base64.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileContentWrapper {

	/** Which file the bytes belong to, so an upload can be listed under its name. */
	private FileWrapper file;

	/**
	 * Null when there is no content. Lombok's accessors hold and return the array itself, not a
	 * copy.
	 */
	private byte[] data;
}
