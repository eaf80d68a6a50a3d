package se.tortevio.serverapi.enums;

/**
 * Severity of a server alert.
 */
public enum AlertSeverity {
    /**
     * The only severity, so every alert using this enum is a warning.
     */
    WARNING
}
