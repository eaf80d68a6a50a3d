/*
 * Stand-in for an outside barcode library that no registry serves. The encoding is handed to
 * ZXing (com.google.zxing:core).
 */
package com.fennovex.barcode;

import java.awt.image.BufferedImage;

import com.google.zxing.oned.EAN8Writer;

/** EAN-8: 7 digits (check digit added) or 8 (check digit verified). */
public class EAN8 extends AbstractBarcode {

	@Override
	public BufferedImage drawBarcode() {
		return drawRow(new EAN8Writer().encode(data));
	}
}
