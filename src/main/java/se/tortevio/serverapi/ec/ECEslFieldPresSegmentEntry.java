/*
 * Immutable value for one segment presentation of a field: its place in the field's scroll
 * sequence, what it shows, which driver field it targets, whether it flashes and how its rules
 * aggregate. Equality and hash cover all of these plus the inherited field id.
 */
package se.tortevio.serverapi.ec;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import se.tortevio.serverapi.enums.RuleAggregation;

/**
 * Remote form of a segment presentation. The ordinal is the presentation's index within its field,
 * its scroll sequence. Equal by value.
 */
@Getter
@EqualsAndHashCode(callSuper = true)
public class ECEslFieldPresSegmentEntry extends ECEslFieldPresBase {

    private final int ordinal;
    /**
     * Both this and itempropertyId are null in the empty segment form that
     * ECEslFieldPresEmptySegmentEntry builds, which also passes false for flashing and Any for
     * both aggregations.
     */
    private final String hardcodedArgument;
    private final EslMultiItemProperty itempropertyId;
    private final String driverFieldName;
    private final boolean flashing;
    private final RuleAggregation ruleAggregationItemData;
    private final RuleAggregation ruleAggregationConvResult;

    public ECEslFieldPresSegmentEntry(ConfigId fieldId, int ordinal, String hardcodedArgument,
            EslMultiItemProperty itempropertyId, String driverFieldName, boolean flashing,
            RuleAggregation ruleAggregationItemData, RuleAggregation ruleAggregationConvResult) {
        super(fieldId);
        this.ordinal = ordinal;
        this.hardcodedArgument = hardcodedArgument;
        this.itempropertyId = itempropertyId;
        this.driverFieldName = driverFieldName;
        this.flashing = flashing;
        this.ruleAggregationItemData = ruleAggregationItemData;
        this.ruleAggregationConvResult = ruleAggregationConvResult;
    }
}
