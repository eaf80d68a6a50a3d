package se.tortevio.basesupport.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import se.tortevio.basesupport.pojo.file.FileContentWrapper;

/**
 * Stand-in for the server's file service: serves image files from a folder that the caller gives
 * it.
 */
public class FolderFileService implements EslFileService {

	private final Path folder;

	public FolderFileService(Path folder) {
		this.folder = folder;
	}

	@Override
	public boolean hasImage(String fileName) {
		return fileName != null && !fileName.isEmpty() && Files.isRegularFile(folder.resolve(fileName));
	}

	/** The file's bytes, or null when there is no such file. */
	@Override
	public FileContentWrapper getImage(String fileName) {
		if (!hasImage(fileName)) {
			return null;
		}
		try {
			FileContentWrapper content = new FileContentWrapper();
			content.setData(Files.readAllBytes(folder.resolve(fileName)));
			return content;
		} catch (IOException e) {
			return null;
		}
	}
}
