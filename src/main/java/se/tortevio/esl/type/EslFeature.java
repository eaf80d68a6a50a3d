package se.tortevio.esl.type;

/**
 * Optional features of an ESL device, checked through {@link EslDriverType#hasFeature}.
 */
public enum EslFeature {
    /** The device supports a pre-loaded (secondary) price page. */
    PRELOAD,
    /** The device has a flashing LED, controlled through register page 8. */
    FLASHING_LED
}
