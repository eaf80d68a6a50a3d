/*
 * Stand-in for an outside barcode library that no registry serves. The encoding is handed to
 * ZXing (com.google.zxing:core).
 */
package com.fennovex.barcode;

import java.awt.image.BufferedImage;

import com.google.zxing.oned.ITFWriter;

/** Interleaved 2 of 5 (ITF), optionally with a mod-10 check digit, padded to even length. */
public class Interleaved25 extends AbstractBarcode {

	private boolean addCheckSum;

	public void setAddCheckSum(boolean addCheckSum) {
		this.addCheckSum = addCheckSum;
	}

	@Override
	public BufferedImage drawBarcode() {
		String digits = data;
		if (addCheckSum) {
			// Weights 3, 1, 3, ... from the rightmost data digit.
			int sum = 0;
			for (int i = digits.length() - 1, w = 3; i >= 0; i--, w = 4 - w) {
				sum += w * Character.digit(digits.charAt(i), 10);
			}
			digits += (10 - sum % 10) % 10;
		}
		if (digits.length() % 2 != 0) {
			digits = "0" + digits;
		}
		return drawRow(new ITFWriter().encode(digits));
	}
}
