/*
 * Value holding a checksum type code and a display name; two instances are equal when their codes
 * match, whatever their names.
 */
package se.tortevio.esl.image.shapes;

import java.beans.ConstructorProperties;

public class BarcodeChecksumType {
    private int type;
    private String name;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final BarcodeChecksumType other = (BarcodeChecksumType) obj;
        return other.type == this.type;
    }

    @Override
    public String toString() {
        return name;
    }

    public int getType() {
        return type;
    }
    
    /**
     * ConstructorProperties lets bean tools match the type and name properties to these
     * parameters.
     */
    @ConstructorProperties({"type", "name"})
    public BarcodeChecksumType(int type, String name) {
        this.type = type;
        this.name = name;
    }

}
