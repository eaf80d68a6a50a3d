package se.tortevio.serverapi.exception;

import se.tortevio.serverapi.enums.ViolationType;

/**
 * A presentation whose data breaks the constraints of the remote API.
 */
public class ApiConstraintViolationException extends ConfigurationChangeException {

    private static final long serialVersionUID = 1L;

    /**
     * The cause may be any ViolationType; this constructor does not restrict it.
     */
    public ApiConstraintViolationException(String message, ViolationType errorCause) {
        super(message, errorCause);
    }
}
