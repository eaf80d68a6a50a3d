/*
 * Holds one fixed set of text-box style settings: font, emphasis flags, wrapping, fill and shrink
 * options, anchors and colours. It is a Lombok data class.
 */
package se.tortevio.esl.image.shapes.defaults;

import java.awt.Color;

import lombok.AllArgsConstructor;
import lombok.Data;
import se.tortevio.esl.image.shapes.HorizontalAnchor;
import se.tortevio.esl.image.shapes.VerticalAnchor;

/**
 * The generated constructor takes all fourteen fields in declaration order, so reordering the
 * fields changes every call site.
 */
@Data
@AllArgsConstructor
public class DrawShapeTextBoxDefaults {
	private boolean bold;
	private boolean italic;
	private boolean underline;
	private boolean strikethrough;
	private String fontName;
	private int fontSize;
	private boolean wrap;
	private boolean fill;
	private boolean shrinkToFit;
    private boolean shrinkToFitHorizontally;
	private HorizontalAnchor horizontalAnchor;
	private VerticalAnchor verticalAnchor;
	private Color fgColor;
	private Color bgColor;

}
