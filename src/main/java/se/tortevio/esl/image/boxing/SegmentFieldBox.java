/*
 * Pairs a segment field name with its rectangle in an ESL image and answers whether a pixel lies
 * inside it.
 */
package se.tortevio.esl.image.boxing;

import java.awt.Rectangle;
import java.beans.ConstructorProperties;

import se.tortevio.pricerlabel.driver.SegmentFieldName;

public class SegmentFieldBox {
	private final SegmentFieldName fieldName;
	private final Rectangle rectangle;

	/**
	 * Half-open test: a box at x 10 with width 5 contains x 10 to 14 but not 15, and the same
	 * holds for y and height.
	 */
	public boolean contains(int x, int y) {
		return x >= rectangle.x && y >= rectangle.y && x < rectangle.x + rectangle.getWidth() && y < rectangle.y + rectangle.getHeight();
	}

	@ConstructorProperties({"fieldName", "rectangle"})
	public SegmentFieldBox(SegmentFieldName fieldName, Rectangle rectangle) {
		this.fieldName = fieldName;
		this.rectangle = rectangle;
	}

	@Override
	public String toString() {
		return "SegmentFieldBox(fieldName=" + getFieldName() + ", rectangle=" + getRectangle() + ")";
	}

	public SegmentFieldName getFieldName() {
		return fieldName;
	}

	public Rectangle getRectangle() {
		return rectangle;
	}

}
