/*
 * Mutable holder of barcode drawing defaults; Lombok adds getters, setters, equality, toString and
 * one constructor taking all nine fields in declaration order.
 */
package se.tortevio.esl.image.shapes.defaults;

import java.awt.Color;

import lombok.AllArgsConstructor;
import lombok.Data;
import se.tortevio.esl.image.shapes.BarcodeAlignment;
import se.tortevio.esl.image.shapes.BarcodeType;

/**
 * Defaults for shape - Barcode
 *
 */
@Data
@AllArgsConstructor
public class DrawShapeBarcodeDefaults {

    private boolean showText;
    private BarcodeType type;
    private boolean addChecksum;
    private BarcodeAlignment alignment;
    /**
     * The constructor assigns every field from its arguments, so this zero is replaced at
     * construction.
     */
    private int rotate = 0;
    private boolean fill;
    private Color fgColor;
    private Color bgColor;
    private int checksumType;
}
