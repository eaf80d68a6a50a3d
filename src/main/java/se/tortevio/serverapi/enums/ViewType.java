package se.tortevio.serverapi.enums;

/**
 * Kind of view of an ESL model.
 */
public enum ViewType {
    /**
     * Segment boxing adds the LED box only for a PRICE view.
     */
    PRICE,
    INFO,
    OVERLAY,
    LED,
    OFF
}
