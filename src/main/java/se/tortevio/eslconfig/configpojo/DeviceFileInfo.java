/*
 * Serializable holder for one DeviceFile in a final field. Lombok generates equals, hashCode and
 * toString from that field, and the constructor-properties annotation lets bean tools map the
 * constructor parameter by name.
 */
package se.tortevio.eslconfig.configpojo;

import java.beans.ConstructorProperties;
import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import se.tortevio.pricerlabel.driver.DeviceFile;

@EqualsAndHashCode
@ToString
public class DeviceFileInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Getter
    private final DeviceFile deviceInstance;

    @ConstructorProperties({
                           "deviceInstance"})
    public DeviceFileInfo(DeviceFile deviceInstance) {
        this.deviceInstance = deviceInstance;
    }
}
