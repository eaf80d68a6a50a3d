/*
 * Mutable holder of image drawing defaults; Lombok adds getters, setters, equality, toString and
 * one constructor taking all eight fields in declaration order.
 */
package se.tortevio.esl.image.shapes.defaults;

import java.awt.Color;

import lombok.AllArgsConstructor;
import lombok.Data;
import se.tortevio.esl.image.shapes.HorizontalAnchor;
import se.tortevio.esl.image.shapes.VerticalAnchor;

/**
 *
 * Defaults for Shape - Image
 *
 */
@Data
@AllArgsConstructor
public class DrawShapeImageDefaults {

    /**
     * The constructor assigns every field from its arguments, so these initializers never survive
     * construction.
     */
    private boolean scale2fit = true;
    private int rotate = 0;
    private boolean invert = false; // Invert black and white pixels
    private boolean dither = false; // Do Dithering
    private boolean fill = false;
    private Color fillColor;
    private HorizontalAnchor horizontalAnchor = HorizontalAnchor.CENTER;
    private VerticalAnchor verticalAnchor = VerticalAnchor.CENTER;
}
