/*
 * Horizontal alignment as an enum with numeric ids 0 to 2, which can be resolved from either the
 * id or the exact constant name.
 */
package se.tortevio.esl.image.shapes;

public enum HorizontalAnchor {
    LEFT(0), CENTER(1), RIGHT(2);

    int id;



    public static HorizontalAnchor resolve(int id) {
        for (HorizontalAnchor type : HorizontalAnchor.values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        throw new RuntimeException("Unknown HorizontalAnchor: " + id);
    }

    public int getId() {
        return id;
    }


    /**
     * Matches constant names case-sensitively, so "left" or null finds nothing. It then throws
     * when asked to and otherwise returns null; the one-argument form always throws.
     */
    public static HorizontalAnchor resolve(String name, boolean throwOnNonResolve) {
        for (HorizontalAnchor anchor : values()) {
            if (anchor.name().equals(name)) {
                return anchor;
            }
        }
        if (throwOnNonResolve) {
            throw new IllegalArgumentException("Internal error: Unable to resolve: " + name + " as a VerticalAnchor.");
        } else {
            return null;
        }
    }

    public static HorizontalAnchor resolve(String name) {
        return resolve(name, true);
    }

    HorizontalAnchor(int id) {
        this.id = id;
    }
}
