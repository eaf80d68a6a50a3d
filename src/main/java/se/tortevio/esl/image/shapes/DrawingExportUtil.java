/*
 * Paints a drawing into an ARGB image sized by its getSize and encodes it as PNG, either to a file
 * or to a sink that discards the bytes.
 */
package se.tortevio.esl.image.shapes;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes a drawing, painted at its size, as a PNG image.
 */
@SuppressWarnings("unused")
public class DrawingExportUtil {
    private DrawingExportUtil() {
    }

    public static void exportPng(Drawing drawing, File file) throws IOException {
        ImageIO.write(paint(drawing), "png", file);
    }

    public static void exportPngToDevNull(Drawing drawing) throws IOException {
        ImageIO.write(paint(drawing), "png", OutputStream.nullOutputStream());
    }

    private static BufferedImage paint(Drawing drawing) {
        Dimension size = drawing.getSize();
        // Pixels the drawing leaves untouched stay fully transparent; a zero or negative width or
        // height makes the BufferedImage constructor throw.
        BufferedImage img = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        drawing.paint(g, 0, 0);
        g.dispose();
        return img;
    }

}
