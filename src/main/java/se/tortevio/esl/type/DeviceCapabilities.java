package se.tortevio.esl.type;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;
import se.tortevio.configuration.SegmentImageDriver;
import se.tortevio.pricerlabel.driver.DeviceFile;

/**
 * Capabilities of one ESL type as delivered by the configuration server. Compared by value, since
 * it keys the boxing cache.
 */
@Data
@NoArgsConstructor
public class DeviceCapabilities implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Lombok compares every field, the image bytes by content. Two readings of a type share a
     * cache key only when all fields match.
     */
    private int eslTypeId;

    /** Driver used to render DM images. */
    private EslDriverType defaultDriver;

    /** Segment device file; null for non-segment types. */
    private DeviceFile deviceFile;

    /** Segment background image as encoded image bytes (e.g. PNG); null for non-segment types. */
    private byte[] segmentImage;

    /** Segment positions in {@link #segmentImage}; null for non-segment types. */
    private SegmentImageDriver segmentImageDriver;
}
