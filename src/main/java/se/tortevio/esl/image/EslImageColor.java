package se.tortevio.esl.image;

import java.awt.Color;

/**
 * Colors used in generated images.
 */

public enum EslImageColor {

    /**
     * Light gray marks template areas that are not active.
     */
    TemplateNonActive(Color.lightGray);

    private Color color;

    private EslImageColor(Color color) {
        this.color = color;
    }

    /**
     * Returns color
     * 
     * @return the color
     */
    public Color getColor() {
        return color;
    }

}
