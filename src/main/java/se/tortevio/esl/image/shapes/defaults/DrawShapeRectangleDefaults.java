/*
 * Mutable holder of rectangle drawing defaults (outline width, corner rounding, fill flag and two
 * colours), with Lombok getters, setters, equality and an all-fields constructor.
 */
package se.tortevio.esl.image.shapes.defaults;

import java.awt.Color;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 *
 * Defaults for shape - Rectangle
 *
 */
@Data
@AllArgsConstructor
public class DrawShapeRectangleDefaults {

    private int lineWidth;
    private boolean roundedCorners;
    private int cornerRadius;
    private boolean filled;
    private Color fgColor;
    private Color bgColor;
}
