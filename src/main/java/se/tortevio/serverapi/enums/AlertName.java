package se.tortevio.serverapi.enums;

/**
 * Name of a server alert.
 */
public enum AlertName {
    /**
     * Renaming this constant changes the text of its name() and valueOf().
     */
    License
}
