package se.tortevio.esl.image.shapes;

import java.awt.Graphics2D;
import java.io.Serializable;

import se.tortevio.eslconfig.configpojo.ESLFieldData;

/**
 * All shapes belong to a drawing and need to paint and print, using the field data provided for overrides.
 */
public interface DrawShape extends Serializable {

	/**
	 * Single 'type' of shape that this class models, eg 'Line'.
	 */
	public String getName();

    /**
     * true if the shape's content comes from the data source of the field containing it; shapes that only have
     * formatting, like a line, return false.
     */
    public boolean hasDataSource();

	/**
	 * Implementations may skip painting when the field data has no text.
	 */
	void paint(Graphics2D g, boolean useAntiAliasing, ESLFieldData.EslFieldPresentationInfo data);

    /**
     * Scaled variant of paint().
     */
    void paint(Graphics2D g, boolean useAntiAliasing, double dmScale, ESLFieldData.EslFieldPresentationInfo data);


	void print(Graphics2D g2d, ESLFieldData.EslFieldPresentationInfo data);

	/**
	 * Drawings are not serialized with the shape, so they must be set again after deserialization.
	 */
	void setDrawing(Drawing drawing);

	Drawing getDrawing();
	
    /**
     * Moves the shape by the given offset.
     */
	void translate(int x, int y);


}
