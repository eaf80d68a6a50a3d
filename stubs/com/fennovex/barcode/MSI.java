/*
 * Stand-in for an outside barcode library that no registry serves. MSI is not in ZXing, so this
 * class has its own encoder; the rendering is shared with the ZXing-backed codes.
 */
package com.fennovex.barcode;

import java.awt.image.BufferedImage;

/**
 * MSI (Plessey): start 110, each digit as 4-bit BCD (bit 1 = 110, bit 0 = 100), stop 1001.
 * Checksum types: 0 none (mod 10 when a checksum is asked for), 1 mod 10, 2 mod 11,
 * 3 mod 10 + mod 10, 4 mod 11 + mod 10. A mod-11 result of 10 is encoded as the two digits "10".
 */
public class MSI extends AbstractBarcode {

	private boolean addCheckSum;
	private int checksumType;

	public void setAddCheckSum(boolean addCheckSum) {
		this.addCheckSum = addCheckSum;
	}

	public void setChecksumType(int checksumType) {
		this.checksumType = checksumType;
	}

	@Override
	public BufferedImage drawBarcode() {
		if (data.isEmpty() || !data.chars().allMatch(c -> c >= '0' && c <= '9')) {
			throw new IllegalArgumentException("MSI takes digits only: " + data);
		}
		String digits = data;
		if (addCheckSum) {
			switch (checksumType) {
				case 0:
				case 1:
					digits += mod10(digits);
					break;
				case 2:
					digits += mod11(digits);
					break;
				case 3:
					digits += mod10(digits);
					digits += mod10(digits);
					break;
				case 4:
					digits += mod11(digits);
					digits += mod10(digits);
					break;
				default:
					throw new IllegalArgumentException("Unknown MSI checksum type " + checksumType);
			}
		}
		boolean[] modules = new boolean[3 + 12 * digits.length() + 4];
		int pos = put(modules, 0, "110");
		for (char c : digits.toCharArray()) {
			for (int bit = 3; bit >= 0; bit--) {
				pos = put(modules, pos, ((c - '0') >> bit & 1) == 1 ? "110" : "100");
			}
		}
		put(modules, pos, "1001");
		return drawRow(modules);
	}

	/** Luhn: doubles every other digit starting with the rightmost. */
	private static int mod10(String digits) {
		int sum = 0;
		boolean doubled = true;
		for (int i = digits.length() - 1; i >= 0; i--, doubled = !doubled) {
			int d = digits.charAt(i) - '0';
			if (doubled) {
				d *= 2;
				d = d / 10 + d % 10;
			}
			sum += d;
		}
		return (10 - sum % 10) % 10;
	}

	/** IBM weights 2..7 repeating from the rightmost digit. */
	private static int mod11(String digits) {
		int sum = 0;
		for (int i = digits.length() - 1, w = 2; i >= 0; i--, w = w == 7 ? 2 : w + 1) {
			sum += w * (digits.charAt(i) - '0');
		}
		return (11 - sum % 11) % 11;
	}

	private static int put(boolean[] modules, int pos, String pattern) {
		for (char c : pattern.toCharArray()) {
			modules[pos++] = c == '1';
		}
		return pos;
	}
}
