/*
 * Supplies device capabilities by asking the configuration server through EslConfigAPI instead of
 * reading them locally. Each lookup builds a Call and runs execute(), so it blocks the calling
 * thread until the reply arrives. A transport failure is logged with its own error code and turned
 * into null or false. An HTTP error reply also yields a null body, so callers cannot tell the two
 * cases apart.
 */
package se.tortevio.api;

import java.io.IOException;
import java.util.Collection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.esl.type.AbstractDeviceCapabilityReader;
import se.tortevio.esl.type.DeviceCapabilities;
import se.tortevio.esl.type.EslDriverType;
import se.tortevio.esl.type.EslFeature;

public class RemoteDeviceCapabilityReader extends AbstractDeviceCapabilityReader {

    private static final Logger log = LogManager.getLogger(RemoteDeviceCapabilityReader.class);
    /**
     * Retrofit implementation of the server API, used by every lookup below.
     */
    private final EslConfigAPI configAPI;

    public RemoteDeviceCapabilityReader(EslConfigAPI configAPI) {
        this.configAPI = configAPI;
    }

    /**
     * Nothing is loaded up front, since each query goes to the server when it is made.
     */
    @Override
    public void initialize() throws IllegalArgumentException { }

    @Override
    public DeviceCapabilities getDeviceCapabilities(int id) {
        try {
            return configAPI.getDeviceCapabilities(id).execute().body();
        } catch (IOException ex) {
            log.error("E52183 : Failed to get type.", ex);
            return null;
        }
    }

    @Override
    public Collection<DeviceCapabilities> getAllDeviceCapabilities() {
        try {
            return configAPI.getAllDeviceCapabilities().execute().body();
        } catch (IOException ex) {
            log.error("E52184 : Failed to get types.", ex);
            return null;
        }
    }

    @Override
    public Collection<DeviceCapabilities> getAllDeviceCapabilitiesForClientConfiguration() {
        try {
            return configAPI.getAllDeviceCapabilitiesForClientConfiguration().execute().body();
        } catch (IOException ex) {
            log.error("E52185 : Failed to get types.", ex);
            return null;
        }
    }

    @Override
    public boolean isDeviceTypeSupported(ValidESLBarcode barcode) {
        // An empty body on a non-success response counts as not supported.
        try {
            // The ValidESLBarcode is sent as a plain ESLBarcode built from its barcode text.
            return Boolean.TRUE.equals(configAPI.isDeviceTypeSupported(new ESLBarcode(barcode.getBarcode())).execute().body());
        } catch (IOException ex) {
            log.error("E44575 : Failed to get types.", ex);
            return false;
        }
    }

    @Override
    public EslDriverType getExtendedDriver(ValidESLBarcode barcode) {
        throw new UnsupportedOperationException("getExtendedDriver not yet implemented for remote calls");
    }

    @Override
    public boolean hasFeature(EslFeature eslFeature, ValidESLBarcode barcode) {
        throw new UnsupportedOperationException("hasFeature not yet implemented for remote calls");
    }
}
