package se.tortevio.serverapi.exception;

import se.tortevio.serverapi.enums.ViolationType;

/**
 * A rule or conversion that does not exist or has invalid arguments.
 */
public class RuleConversionSetupViolation extends ConfigurationChangeException {

    private static final long serialVersionUID = 1L;

    /**
     * Any ViolationType is accepted here; nothing ties it to the rule or conversion values.
     */
    public RuleConversionSetupViolation(String message, ViolationType errorCause) {
        super(message, errorCause);
    }
}
