package se.tortevio.esl.type;

import java.util.Collection;

import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;

/**
 * Source of device capabilities for the ESL types.
 */
public abstract class AbstractDeviceCapabilityReader {

    /**
     * Prepares the reader.
     */
    public abstract void initialize() throws IllegalArgumentException;

    /**
     * @return capabilities of the ESL type id, or null when unknown
     */
    public abstract DeviceCapabilities getDeviceCapabilities(int id);

    /**
     * Counterpart of getDeviceCapabilities for every id. Implementations choose the collection
     * type and its order.
     */
    public abstract Collection<DeviceCapabilities> getAllDeviceCapabilities();

    /**
     * @return the capabilities offered to the configuration client
     */
    public abstract Collection<DeviceCapabilities> getAllDeviceCapabilitiesForClientConfiguration();

    /**
     * Decided from the barcode alone, since no capabilities object is passed in.
     */
    public abstract boolean isDeviceTypeSupported(ValidESLBarcode barcode);

    /**
     * @return the driver refined for this barcode
     */
    public abstract EslDriverType getExtendedDriver(ValidESLBarcode barcode);

    /**
     * Lets implementations answer per barcode, which EslDriverType.hasFeature ignores.
     */
    public abstract boolean hasFeature(EslFeature eslFeature, ValidESLBarcode barcode);
}
