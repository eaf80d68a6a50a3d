package se.tortevio.basesupport.file;

import se.tortevio.basesupport.pojo.file.FileContentWrapper;

/**
 * Access to the image files that shapes draw; the implementation is handed in by the caller of
 * the library.
 */
public interface EslFileService {

	/**
	 * @return true if an image file with this name exists
	 */
	boolean hasImage(String fileName);

	/**
	 * @return the content of the image file, or null if there is no such file; a null or empty
	 *         name gives null
	 */
	FileContentWrapper getImage(String fileName);
}
