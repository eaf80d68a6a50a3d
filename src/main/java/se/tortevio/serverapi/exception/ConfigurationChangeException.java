package se.tortevio.serverapi.exception;

import se.tortevio.serverapi.enums.ViolationType;

/**
 * A configuration change that was refused; the {@link ViolationType} tells the kinds of failure
 * apart.
 */
public class ConfigurationChangeException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Final and set by every constructor; it is null only when a caller passes null.
     */
    private final ViolationType errorCause;

    public ConfigurationChangeException(String message, ViolationType errorCause) {
        super(message);
        this.errorCause = errorCause;
    }

    /**
     * Keeps the underlying exception as the standard cause, alongside the violation type.
     */
    public ConfigurationChangeException(String message, ViolationType errorCause, Throwable cause) {
        super(message, cause);
        this.errorCause = errorCause;
    }

    public ViolationType getErrorCause() {
        return errorCause;
    }
}
