/*
 * Stand-in for an outside barcode library that no registry serves. The encoding is handed to
 * ZXing (com.google.zxing:core).
 */
package com.fennovex.barcode;

import java.awt.image.BufferedImage;

import com.google.zxing.oned.Code128Writer;

/** Code 128. */
public class Code128 extends AbstractBarcode {

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	@Override
	public BufferedImage drawBarcode() {
		return drawRow(new Code128Writer().encode(data));
	}
}
