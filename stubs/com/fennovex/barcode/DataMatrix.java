/*
 * Stand-in for an outside barcode library that no registry serves. The encoding is handed to
 * ZXing (com.google.zxing:core).
 */
package com.fennovex.barcode;

import java.awt.image.BufferedImage;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.datamatrix.DataMatrixWriter;

/** Data Matrix (ECC 200). */
public class DataMatrix extends AbstractBarcode {

	@Override
	public BufferedImage drawBarcode() {
		return drawMatrix(new DataMatrixWriter().encode(data, BarcodeFormat.DATA_MATRIX, 0, 0));
	}
}
