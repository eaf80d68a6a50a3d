/*
 * The two horizontal alignments, right and left.
 */
package se.tortevio.esl.image.layout;

public enum Align {
    RIGHT,
    LEFT
}
