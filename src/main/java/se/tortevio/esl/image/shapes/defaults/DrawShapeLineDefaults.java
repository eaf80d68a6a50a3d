/*
 * Mutable holder of line drawing defaults (width, ending style and colour), with Lombok getters,
 * setters, equality and an all-fields constructor.
 */
package se.tortevio.esl.image.shapes.defaults;

import java.awt.Color;

import lombok.AllArgsConstructor;
import lombok.Data;
import se.tortevio.esl.image.shapes.LineEnding;

/**
 *
 * Defaults for shape - Line
 *
 */
@Data
@AllArgsConstructor
public class DrawShapeLineDefaults {

    private int lineWidth;
    private LineEnding lineEnding;
    private Color color;
}
