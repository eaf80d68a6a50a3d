package se.tortevio.serverapi.ec;

import lombok.EqualsAndHashCode;
import se.tortevio.serverapi.enums.RuleAggregation;

/**
 * Remote form of an empty segment presentation: no hard value, no item property, not flashing,
 * and Any for both rule aggregations.
 */
@EqualsAndHashCode(callSuper = true)
public class ECEslFieldPresEmptySegmentEntry extends ECEslFieldPresSegmentEntry {

    public ECEslFieldPresEmptySegmentEntry(ConfigId fieldId, int ordinal, String driverFieldName) {
        // Never equal to a plain ECEslFieldPresSegmentEntry with the same values, because Lombok's
        // equality checks the subclass.
        super(fieldId, ordinal, null, null, driverFieldName, false, RuleAggregation.Any, RuleAggregation.Any);
    }
}
