/*
 * A ConfigurationChangeException whose violation type is always ERROR_REMOTE_FAILURE, so callers
 * only pass a message and, optionally, the cause.
 */
package se.tortevio.eslconfig.exceptions;

import se.tortevio.serverapi.enums.ViolationType;
import se.tortevio.serverapi.exception.ConfigurationChangeException;

public class ServerConnectionException extends ConfigurationChangeException {

	private static final long serialVersionUID = 1L;	
	
	public ServerConnectionException(String message) {
		super(message, ViolationType.ERROR_REMOTE_FAILURE);
	}

	public ServerConnectionException(String message, Throwable cause) {
		super(message, ViolationType.ERROR_REMOTE_FAILURE, cause);
	}

}
