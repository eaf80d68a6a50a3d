package se.tortevio.esl.type;

import java.awt.Color;
import java.awt.Dimension;
import java.io.Serializable;
import java.util.List;
import java.util.Set;

import lombok.Data;
import lombok.NoArgsConstructor;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.commons.enums.EslDisplayType;

/**
 * Description of an ESL device driver: display technology, pages, screen and colours.
 * A plain bean, so it travels as JSON (inside ESLType and DeviceCapabilities).
 */
@Data
@NoArgsConstructor
public class EslDriverType implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Like every field here, part of Lombok's value equality and hashCode.
     */
    private EslDisplayType displayType;

    /** Number of pages (registers) of the device. */
    private Integer noOfPages;

    /** Page that holds the pre-loaded (secondary) price page. */
    private int secondaryPricePage;

    /** Vertical screen DPI; the JSON property is "yscreenDPI". */
    private int yScreenDPI;

    /** Unrotated screen size in pixels. */
    private Dimension dmLabelScreenResolution;

    /**
     * Device colours in device order: index 0 is the foreground, index 1 the background, and a
     * colour's index is its ESL colour reference.
     */
    private List<Color> colorPalette;

    /**
     * May be null, which hasFeature treats as an empty set.
     */
    private Set<EslFeature> features;

    /**
     * Whether the driver has the feature. The barcode may be null; this driver holds no
     * per-barcode refinement, so it does not change the answer.
     */
    public boolean hasFeature(EslFeature feature, ValidESLBarcode barcode) {
        // A null set means no features. Changing the set after sharing it changes this answer and,
        // through @Data, the hashCode.
        return features != null && features.contains(feature);
    }
}
