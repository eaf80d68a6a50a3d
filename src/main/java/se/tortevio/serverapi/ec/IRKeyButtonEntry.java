package se.tortevio.serverapi.ec;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An IR key button setting of the configuration. No member is read by this library; it is only
 * carried along inside the configuration. The class annotation (default settings) lets a default
 * ObjectMapper, which refuses empty beans, write it as {@code {}}.
 */
@Data
@NoArgsConstructor
@JsonAutoDetect
public class IRKeyButtonEntry implements Serializable {

    /**
     * With no fields, the generated equals makes any two instances equal, so a set keeps at most
     * one.
     */
    private static final long serialVersionUID = 1L;
}
