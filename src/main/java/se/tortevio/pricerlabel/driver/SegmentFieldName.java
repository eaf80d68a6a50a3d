package se.tortevio.pricerlabel.driver;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Name of a field of a segment device. Equal names are equal field names, whatever the
 * implementation.
 */
@JsonDeserialize(as = SegmentFieldNameImpl.class)
public interface SegmentFieldName {

    /** The LED field. */
    SegmentFieldName LED = new SegmentFieldNameImpl("LED");

    /**
     * Other implementations must hash as Objects.hashCode(getName()) to match existing map keys.
     */
    String getName();
}
