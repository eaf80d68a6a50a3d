package se.tortevio.pricerlabel.driver;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import se.tortevio.serialization.deserializers.SegmentFieldNameKeyDeserializer;
import se.tortevio.serialization.serializers.SegmentFIeldNameKeySerializer;

/**
 * The fields of a segment device and the segments each one consists of.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DeviceFile implements Serializable {

    /**
     * Fixed explicitly. Bump it only when a field change makes the serialized form incompatible.
     */
    private static final long serialVersionUID = 1L;

    /** Keys are written by name, so the map also reads back with a plain ObjectMapper. */
    @JsonSerialize(keyUsing = SegmentFIeldNameKeySerializer.class)
    @JsonDeserialize(keyUsing = SegmentFieldNameKeyDeserializer.class)
    private Map<SegmentFieldName, DeviceField> allDeviceFields;

    /**
     * Throws NullPointerException when no field map is set, and returns null for an unknown name.
     * Lookups by another SegmentFieldName implementation succeed only if it hashes like
     * SegmentFieldNameImpl.
     */
    public DeviceField getDeviceField(SegmentFieldName name) {
        return allDeviceFields.get(name);
    }

    /**
     * One field of the device.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class DeviceField implements Serializable {

        private static final long serialVersionUID = 1L;

        /** Per time-order step, the numbers of the segments that belong to the field. */
        private int[][] timeOrder;
    }
}
