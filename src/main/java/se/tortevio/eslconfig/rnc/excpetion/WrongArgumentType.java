/*
 * Checked RCEngineExecutionException subtype raised when input cannot be parsed as the needed
 * type, as AbstractCompareRule does.
 */
package se.tortevio.eslconfig.rnc.excpetion;

public class WrongArgumentType extends RCEngineExecutionException {
	
	private static final long serialVersionUID = 1L;

	public WrongArgumentType(String message, Throwable cause) {
		super(message, cause);
	}

	public WrongArgumentType(String message) {
		super(message);
	}
}
