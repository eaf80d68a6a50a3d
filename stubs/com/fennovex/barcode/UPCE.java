/*
 * Stand-in for an outside barcode library that no registry serves. The encoding is handed to
 * ZXing (com.google.zxing:core).
 */
package com.fennovex.barcode;

import java.awt.image.BufferedImage;

import com.google.zxing.oned.UPCEWriter;

/** UPC-E: 6 digits, number system 0 (check digit added). */
public class UPCE extends AbstractBarcode {

	@Override
	public BufferedImage drawBarcode() {
		return drawRow(new UPCEWriter().encode("0" + data));
	}
}
