/*
 * Flash modes, each carrying the byte returned by getMode.
 */
package se.tortevio.eslconfig.configpojo;

import java.io.Serializable;

public enum FlashModes implements Serializable{

	FLASH_OFF((byte)0x00),
	FLASH_ANY((byte)0x03);
	
	private static final long serialVersionUID = 1L;
	
	private byte mode;
	
	FlashModes(byte mode) {
		this.mode = mode;
	}
	
	public byte getMode() {
		return mode;
	}
}
