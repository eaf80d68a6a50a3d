package se.tortevio.esl.image.shapes;

import java.awt.Rectangle;

/**
 * Generic representation of rectangular shapes in an ESL Drawing
 */
public interface RectangularDrawShape {
    /**
     * Implementations decide whether the returned Rectangle is shared or copied.
     */
    Rectangle getRect();

    void setRect(Rectangle rect);
}
