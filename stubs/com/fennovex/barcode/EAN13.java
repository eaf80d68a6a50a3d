/*
 * Stand-in for an outside barcode library that no registry serves. The encoding is handed to
 * ZXing (com.google.zxing:core).
 */
package com.fennovex.barcode;

import java.awt.image.BufferedImage;

import com.google.zxing.oned.EAN13Writer;

/** EAN-13: 12 digits (check digit added) or 13 (check digit verified). */
public class EAN13 extends AbstractBarcode {

	@Override
	public BufferedImage drawBarcode() {
		return drawRow(new EAN13Writer().encode(data));
	}
}
