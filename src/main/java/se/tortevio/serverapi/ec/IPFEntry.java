package se.tortevio.serverapi.ec;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An IPF known to the configuration: its name and whether it is the default one.
 */
@Data
@NoArgsConstructor
public class IPFEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Lombok names the accessors isDefault() and setDefault(), so Jackson sees this property as
     * "default".
     */
    private boolean isDefault;
}
