/*
 * Vertical alignment as an enum with ids 0 for top through 2 for bottom; resolving by id throws a
 * RuntimeException for any other number.
 */
package se.tortevio.esl.image.shapes;

public enum VerticalAnchor {
    TOP(0), CENTER(1), BOTTOM(2);

    int id;

    public static VerticalAnchor resolve(int id) {
        for (VerticalAnchor type : VerticalAnchor.values()) {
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
     * Exact, case-sensitive name lookup, so "top" or null finds nothing. That throws when the flag
     * is set and otherwise yields null; resolve(String) sets the flag.
     */
    public static VerticalAnchor resolve(String name, boolean throwOnNonResolve) {
        for (VerticalAnchor anchor : values()) {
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

    public static VerticalAnchor resolve(String name) {
        return resolve(name, true);
    }

    VerticalAnchor(int id) {
        this.id = id;
    }
}
