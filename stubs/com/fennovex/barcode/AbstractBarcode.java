/*
 * Stand-in for an outside barcode library that no registry serves. The encoding is handed to
 * ZXing (com.google.zxing:core); this base class keeps the settings and paints the modules.
 */
package com.fennovex.barcode;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Common settings and rendering. The image is exactly barcodeWidth x barcodeHeight, filled with
 * the back colour; modules (and the text) are painted in the fore colour only.
 */
public abstract class AbstractBarcode {

	protected String data;
	protected float barcodeWidth;
	protected float barcodeHeight;
	protected boolean autoResize;
	protected boolean showText;
	protected int barAlignment;
	protected float leftMargin;
	protected float rightMargin;
	protected float x;
	protected float y;
	protected Color foreColor = Color.BLACK;
	protected Color backColor = Color.WHITE;

	public void setData(String data) {
		this.data = data;
	}

	public void setBarcodeWidth(float barcodeWidth) {
		this.barcodeWidth = barcodeWidth;
	}

	public void setBarcodeHeight(float barcodeHeight) {
		this.barcodeHeight = barcodeHeight;
	}

	/** With auto-resize the module size is the largest integer that fits; otherwise it is 1. */
	public void setAutoResize(boolean autoResize) {
		this.autoResize = autoResize;
	}

	/** Human-readable text under 1D codes. */
	public void setShowText(boolean showText) {
		this.showText = showText;
	}

	/** 0 left, 1 center, 2 right. */
	public void setBarAlignment(int barAlignment) {
		this.barAlignment = barAlignment;
	}

	public void setLeftMargin(float leftMargin) {
		this.leftMargin = leftMargin;
	}

	public void setRightMargin(float rightMargin) {
		this.rightMargin = rightMargin;
	}

	public void setForeColor(Color foreColor) {
		this.foreColor = foreColor;
	}

	public void setBackColor(Color backColor) {
		this.backColor = backColor;
	}

	/** Encodes the data; invalid data throws. */
	public abstract BufferedImage drawBarcode() throws WriterException;

	/** Paints a row of modules (true = bar) as full-height bars, with the text below if shown. */
	protected BufferedImage drawRow(boolean[] modules) {
		int avail = (int) (barcodeWidth - leftMargin - rightMargin);
		int m = autoResize ? Math.max(1, avail / modules.length) : 1;
		int codeWidth = m * modules.length;
		int left = (int) (leftMargin + x) + offset(avail, codeWidth);
		BufferedImage img = blank();
		Graphics2D g = img.createGraphics();
		g.setComposite(AlphaComposite.Src);
		g.setColor(foreColor);
		int barBottom = img.getHeight();
		if (showText) {
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			int size = Math.min(img.getHeight() / 5, (int) (codeWidth / (0.6 * Math.max(1, data.length()))));
			g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(6, size)));
			FontMetrics fm = g.getFontMetrics();
			barBottom -= fm.getHeight();
			g.drawString(data, left + (codeWidth - fm.stringWidth(data)) / 2, img.getHeight() - fm.getDescent());
		}
		for (int i = 0; i < modules.length; i++) {
			if (modules[i]) {
				g.fillRect(left + i * m, (int) y, m, barBottom - (int) y);
			}
		}
		g.dispose();
		return img;
	}

	/** Paints a 2D symbol with square modules of the largest integer size that fits. */
	protected BufferedImage drawMatrix(BitMatrix matrix) {
		int avail = (int) (barcodeWidth - leftMargin - rightMargin);
		int m = autoResize ? Math.max(1, Math.min(avail / matrix.getWidth(), (int) (barcodeHeight - y) / matrix.getHeight())) : 1;
		int left = (int) (leftMargin + x) + offset(avail, m * matrix.getWidth());
		BufferedImage img = blank();
		Graphics2D g = img.createGraphics();
		g.setComposite(AlphaComposite.Src);
		g.setColor(foreColor);
		for (int row = 0; row < matrix.getHeight(); row++) {
			for (int col = 0; col < matrix.getWidth(); col++) {
				if (matrix.get(col, row)) {
					g.fillRect(left + col * m, (int) y + row * m, m, m);
				}
			}
		}
		g.dispose();
		return img;
	}

	private int offset(int avail, int codeWidth) {
		if (barAlignment == 1) {
			return (avail - codeWidth) / 2;
		}
		return barAlignment == 2 ? avail - codeWidth : 0;
	}

	private BufferedImage blank() {
		BufferedImage img = new BufferedImage((int) barcodeWidth, (int) barcodeHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setComposite(AlphaComposite.Src);
		g.setColor(backColor);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.dispose();
		return img;
	}
}
