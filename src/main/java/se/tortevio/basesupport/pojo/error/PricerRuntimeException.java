package se.tortevio.basesupport.pojo.error;

/**
 * Unchecked failure of the configuration and rendering code.
 */
public class PricerRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PricerRuntimeException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause, with its stack trace.
	 */
	public PricerRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
