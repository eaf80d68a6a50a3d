package se.tortevio.basesupport.util;

/**
 * Keys of the server's system parameters, matched by name.
 */
public enum SystemParameters {
	/**
	 * Matched by name, so the constant must keep its exact spelling.
	 */
	STORE_NAME
}
