package se.tortevio.commons.enums;

/**
 * Display technology of an ESL device.
 */
public enum EslDisplayType {
    /** Dot matrix (graphic) display. */
    DM,
    /** Segment display with fixed fields. */
    SEGMENT,
    /** Poster display; has only the price page. */
    POSTER
}
