/*
 * Stand-in for an outside barcode library that no registry serves. The encoding is handed to
 * ZXing (com.google.zxing:core).
 */
package com.fennovex.barcode;

import java.awt.image.BufferedImage;

import com.google.zxing.oned.EAN13Writer;

/** UPC-A: 11 digits; drawn as EAN-13 with a leading 0, which gives the same bars. */
public class UPCA extends AbstractBarcode {

	@Override
	public BufferedImage drawBarcode() {
		return drawRow(new EAN13Writer().encode("0" + data));
	}
}
