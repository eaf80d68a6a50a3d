/*
 * Subtype of RCEngineExecutionException, so any handler for that checked exception also catches
 * it; constructors only pass through.
 */
package se.tortevio.eslconfig.rnc.excpetion;

public class PropertyDoesNotExistException extends RCEngineExecutionException {
	
	private static final long serialVersionUID = 1L;

	public PropertyDoesNotExistException(String message, Throwable cause) {
		super(message, cause);
	}

	public PropertyDoesNotExistException(String message) {
		super(message);
	}
}
