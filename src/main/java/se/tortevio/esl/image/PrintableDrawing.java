/*
 * Adapts an OverlayDrawing to the java.awt.print Printable contract, so that a print job renders
 * it as a single page scaled from drawing units to printer points.
 */
package se.tortevio.esl.image;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import se.tortevio.basesupport.util.ScaleUtil;
import se.tortevio.esl.image.shapes.OverlayDrawing;

public class PrintableDrawing implements Printable {
	private final OverlayDrawing drawing;

	public PrintableDrawing(OverlayDrawing drawing) {
		this.drawing = drawing;
	}

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		// Only page 0 exists, and answering NO_SUCH_PAGE for any later index is what ends the
		// print job.
		if (pageIndex > 0) {
			return NO_SUCH_PAGE;
		}
		Graphics2D g = (Graphics2D) graphics;
		// 72 points per inch / 254 tenths of a millimetre per inch
        g.scale(ScaleUtil.scale.doubleValue(), ScaleUtil.scale.doubleValue());
        
		drawing.print(g, 0, 0);
		return PAGE_EXISTS;
	}

	/**
	 * Returns drawing
	 * 
	 * @return the drawing
	 */
	public OverlayDrawing getDrawing() {
		return drawing;
	}

}
