package se.tortevio.serverapi.enums;

/**
 * Cause of a rejected configuration change.
 */
public enum ViolationType {
    /**
     * Every ConfigurationChangeException carries one of these as its error cause.
     */
    ERROR_REMOTE_FAILURE,
    ERROR_RULE_DOES_NOT_EXIST,
    ERROR_RULE_ARGUMENT,
    ERROR_CONVERSION_DOES_NOT_EXIST,
    ERROR_CONVERSION_ARGUMENT,
    ERROR_BOTH_HARDCODED_AND_MULTIITEMPROP_CANNOT_BE_NULL
}
