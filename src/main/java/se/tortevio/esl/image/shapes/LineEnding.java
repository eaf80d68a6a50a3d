/*
 * Line end style, square or round, which can be resolved from its numeric id, throwing on unknown
 * ids, or from its exact constant name.
 */
package se.tortevio.esl.image.shapes;

public enum LineEnding {
    SQUARE(0),
    ROUND(1);

    private final int id;

    public static LineEnding resolve(int id) {
        for (LineEnding type : LineEnding.values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        throw new RuntimeException("Unknown ECEslShapeType: " + id);
    }

    public int getId() {
        return id;
    }

    /**
     * The name match is case-sensitive and null never matches; the flag chooses between throwing
     * and returning null, and the one-argument form throws.
     */
    public static LineEnding resolve(String name, boolean throwOnNonResolve) {
        for (LineEnding le : values()) {
            if (le.name().equals(name)) {
                return le;
            }
        }
        if (throwOnNonResolve) {
            throw new IllegalArgumentException("Internal error: Unable to resolve: " + name + " as a LineEnding.");
        } else {
            return null;
        }

    }

    public static LineEnding resolve(String name) {
        return resolve(name, true);
    }

    LineEnding(int id) {
        this.id = id;
    }
}
