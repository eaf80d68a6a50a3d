package se.tortevio.configuration;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A sample point in the segment ESL image, in pixels of that image.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SegmentPoint implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so either coordinate may be null, and callers that unbox must check first.
     */
    private Double x;
    private Double y;
}
