/*
 * Checked base exception for rule and conversion execution failures, declared by the execute
 * methods, optionally carrying a cause.
 */
package se.tortevio.eslconfig.rnc.excpetion;

public class RCEngineExecutionException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public RCEngineExecutionException(String message, Throwable cause) {
		super(message, cause);
	}

	public RCEngineExecutionException(String message) {
		super(message);
	}
}
