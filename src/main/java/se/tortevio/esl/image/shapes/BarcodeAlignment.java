/*
 * Barcode alignments, each carrying a numeric code: left 0, center 1 and right 2.
 */
package se.tortevio.esl.image.shapes;

public enum BarcodeAlignment {
    LEFT(0),
    CENTER(1),
    RIGHT(2);

    /**
     * Matches the constant name exactly and case-sensitively; a null or unknown name throws when
     * asked to, and otherwise returns null.
     */
    public static BarcodeAlignment resolve(String name, boolean throwOnNonResolve) {
        for (BarcodeAlignment alignment : BarcodeAlignment.values()) {
            if (alignment.name().equals(name)) {
                return alignment;
            }
        }
        if (throwOnNonResolve) {
            throw new IllegalArgumentException("Internal error: Unable to resolve: " + name + " as a BarcodeAlignment.");
        } else {
            return null;
        }
    }

    /**
     * Strict form that throws when no constant matches.
     */
    public static BarcodeAlignment resolve(String name) {
        return resolve(name, true);
    }

    private int align;

    private BarcodeAlignment(int align) {
        this.align = align;
    }

    public int getAlign() {
        return align;
    }
}
