/*
 * Unchecked error that carries, beside its message and optional cause, a ConsistencyErrorType
 * naming which rule was broken; the listed types concern two price views or two LED views per IPF.
 */
package se.tortevio.eslconfig.error;

public class APIConsistencyError extends RuntimeException {

	
	public enum ConsistencyErrorType {
		
		ERROR_TWO_PRICE_VIEW_PER_IPF_NOT_ALLOWED,
		ERROR_TWO_LED_VIEW_PER_IPF_NOT_ALLOWED;
		
		private static final long serialVersionUID = 1L;
	
	}
	
	private static final long serialVersionUID = 1L;
	
	private final ConsistencyErrorType errorType;

	public APIConsistencyError(String message, ConsistencyErrorType errorType) {
		super(message);
		this.errorType=errorType;
	}

	
	
	public  APIConsistencyError(String message, ConsistencyErrorType errorType, Throwable cause) {
		super(message,cause);
		this.errorType = errorType;
	}

	public ConsistencyErrorType getErrorType() {
		return errorType;
	}

	
}
