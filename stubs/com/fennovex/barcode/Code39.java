/*
 * Stand-in for an outside barcode library that no registry serves. The encoding is handed to
 * ZXing (com.google.zxing:core).
 */
package com.fennovex.barcode;

import java.awt.image.BufferedImage;

import com.google.zxing.oned.Code39Writer;

/** Code 39; characters outside the basic set use extended mode. At most 80 characters. */
public class Code39 extends AbstractBarcode {

	@Override
	public BufferedImage drawBarcode() {
		return drawRow(new Code39Writer().encode(data));
	}
}
