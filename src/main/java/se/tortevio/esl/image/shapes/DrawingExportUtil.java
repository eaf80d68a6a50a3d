package se.tortevio.esl.image.shapes;

import java.io.File;
import java.io.IOException;

/**
 * Both methods always throw, whatever arguments they get.
 */
@SuppressWarnings("unused")
public class DrawingExportUtil {
    private DrawingExportUtil() {
    }

    public static void exportPng(Drawing drawing, File file) throws IOException {
        // Throws an unchecked exception even though the signature declares IOException.
        throw new IllegalArgumentException("Method not ok, fixed since Drawing refact");
    }

    public static void exportPngToDevNull(Drawing drawing) throws IOException {
        throw new IllegalArgumentException("Method not ok, fixed since Drawing refact");
    }

}
