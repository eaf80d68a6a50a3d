package se.tortevio.basesupport.pojo.globalenum;

/**
 * Selects which labels the server lists; sent as a query value by its name.
 */
public enum ESLSubset {
	/**
	 * Sent by name, so renaming the constant changes the query.
	 */
	ALL
}
