/*
 * Maps numeric shape type codes to named shape kinds; resolve scans the constants for a matching
 * id and throws a RuntimeException for any other code, such as 5.
 */
package se.tortevio.esl.image.shapes;

public enum ESLShapeType {

    Barcode(0), // SHAPE_TYPE_BARCODE
    Line(1), // SHAPE_TYPE_LINE
    Rectangle(2), // SHAPE_TYPE_RECT
    TextBox(3), // SHAPE_TYPE_TEXT
    Image(4); // SHAPE_TYPE_IMAGE

    int id;

    public static ESLShapeType resolve(int id) {
        for (ESLShapeType type : values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        throw new RuntimeException("Unknown ECEslShapeType: " + id);
    }

    public int getId() {
        return id;
    }

    ESLShapeType(int id) {
        this.id = id;
    }
}
