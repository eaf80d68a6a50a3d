/*
 * Gives segment field names value semantics: equality and hash depend only on the name string, and
 * Jackson builds instances through the constructor from the "name" property.
 */
package se.tortevio.pricerlabel.driver;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * Segment field name compared by name (case sensitive) with any other {@link SegmentFieldName}.
 */
public class SegmentFieldNameImpl implements SegmentFieldName, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    @JsonCreator
    public SegmentFieldNameImpl(@JsonProperty("name") String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Reads the other side through getName(), so any SegmentFieldName with the same name
        // matches, whatever its class; two null names are equal.
        return o instanceof SegmentFieldName && Objects.equals(name, ((SegmentFieldName) o).getName());
    }

    @Override
    public int hashCode() {
        // Hashes the name alone, in line with equals; a null name hashes to 0.
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
