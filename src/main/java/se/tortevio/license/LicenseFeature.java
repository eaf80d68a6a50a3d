package se.tortevio.license;

/**
 * Licensed features.
 */
public enum LicenseFeature {
	/** Back-office-controlled flashing LEDs. */
	FEATURE_ATTENTION_GRABBER
}
