package se.tortevio.basesupport.pojo.file;

/**
 * Category of a file stored on the server; sent as a query value by its name.
 */
public enum FileType {
	/**
	 * The query value is the constant's name, so renaming it changes what is sent.
	 */
	IMAGE
}
