package se.tortevio.serverapi.enums;

/**
 * How a field is presented: on a segment display, as graphics or as a LED.
 */
public enum FieldPresentationType {
    Segment,
    Gfx,
    LED,
    /**
     * Unknown is none of the three forms above; a switch over this enum must handle it too.
     */
    Unknown
}
