/*
 * Constants for LED use: a page byte, two key codes, an on time and a broadcast interval in
 * milliseconds.
 */
package se.tortevio.eslconfig.configpojo;

public interface LedInformation {

	public static final byte LED_PAGE = 0x08;
	public static final short LED_KEY_CODE_KEEP_ALIVE=0x0001;
	public static final short LED_KEY_CODE_DIE=0x0000;
	public static final short LED_KEEP_ALIVE_ON_TIME=1800;
	public static final int LED_KEEP_ALIVE_BROADCAST_INTERVAL = 20*60*1000; //20 min
}
