package se.tortevio.serverapi.enums;

/**
 * Rotation of the label's display; 90 and 270 degrees swap width and height.
 */
public enum ESLOrientation {
    /**
     * There is no 180-degree value; only these three rotations exist.
     */
    DEGREES_0,
    DEGREES_90,
    DEGREES_270
}
