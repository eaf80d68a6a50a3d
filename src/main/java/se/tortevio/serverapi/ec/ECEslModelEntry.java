/*
 * Immutable carrier of an ESL model's settings: its id and product, flash and scroll timing,
 * orientation, split layout, and default and disabled flags.
 */
package se.tortevio.serverapi.ec;

import lombok.AllArgsConstructor;
import lombok.Getter;
import se.tortevio.serverapi.enums.ESLOrientation;

/**
 * Remote form of an ESL model.
 */
@Getter
@AllArgsConstructor
public class ECEslModelEntry {

    /**
     * No equals or hashCode is generated here, unlike the value entries, so instances compare by
     * identity.
     */
    private final ConfigId id;
    private final String name;
    private final ConfigId productID;
    private final boolean isDefault;
    private final int flashOnTime;
    private final int flashOffTime;
    private final int scrollTime;
    private final ESLOrientation orientation;
    private final int verticalSplits;
    private final int horizontalSplits;
    private final int splitLineWidth;
    private final boolean disabled;
}
