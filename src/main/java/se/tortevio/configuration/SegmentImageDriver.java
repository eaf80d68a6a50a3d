package se.tortevio.configuration;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Where the segments (and the LED) lie in the segment ESL image.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SegmentImageDriver implements Serializable {

    /**
     * Fixed explicitly, so recompiling alone does not stop earlier serialized instances from
     * loading. Change it when a field change makes the serialized form incompatible.
     */
    private static final long serialVersionUID = 1L;

    /** The LED, or null when the device has none. */
    private Led led;

    /** Sample points per segment, indexed by segment number. */
    private List<List<SegmentPoint>> segments;

    /**
     * LED area of the image.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Led implements Serializable {

        /**
         * Same rule as the outer class. Bump it only together with an incompatible field change.
         */
        private static final long serialVersionUID = 1L;

        /** A point inside the LED area. */
        private SegmentPoint point;
    }
}
