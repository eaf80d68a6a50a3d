package se.tortevio.basesupport.pojo.transmission;

/**
 * Priority with which label transmissions are queued.
 */
public enum TransmissionPriority {
	/**
	 * Declared lowest to highest, so ordinal() and compareTo follow priority.
	 */
	LOW, NORMAL, HIGH
}
