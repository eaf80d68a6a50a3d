/*
 * Serializable export snapshot of an ESLConfig. The constructor copies its products and IPF
 * entries into lists owned by this object, but stores the list returned by getIrKeyConfig
 * directly. Lombok @Data supplies getters, equals, hashCode and toString.
 */
package se.tortevio.eslconfig.configpojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import se.tortevio.eslconfig.factories.ESLConfig;
import se.tortevio.serverapi.ec.IPFEntry;
import se.tortevio.serverapi.ec.IRKeyButtonEntry;

@Data
public class ESLConfigExport implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<ESLProduct> config = new ArrayList<>();

    private final List<IPFEntry> ipfs = new ArrayList<>();

    private final List<IRKeyButtonEntry> buttonEntries;

    public ESLConfigExport(ESLConfig eslConfig) {
        // Only the values of the product map are kept; its keys are dropped.
        this.config.addAll(eslConfig.getCiToESLProduct().values());
        this.ipfs.addAll(eslConfig.getIpfs());
        this.buttonEntries = eslConfig.getIrKeyConfig();
    }
}
