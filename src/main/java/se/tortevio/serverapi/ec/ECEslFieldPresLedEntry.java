/*
 * Immutable value for a LED presentation of a field: an optional hard-coded argument or item
 * property plus the two rule aggregations. Equality and hash cover these fields and the inherited
 * field id.
 */
package se.tortevio.serverapi.ec;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import se.tortevio.serverapi.enums.RuleAggregation;

/**
 * Remote form of a LED presentation. Equal by value.
 */
@Getter
@EqualsAndHashCode(callSuper = true)
public class ECEslFieldPresLedEntry extends ECEslFieldPresBase {

    private final String hardcodedArgument;
    private final EslMultiItemProperty itempropertyId;
    private final RuleAggregation ruleAggregationItemData;
    private final RuleAggregation ruleAggregationConvResult;

    public ECEslFieldPresLedEntry(ConfigId fieldId, String hardcodedArgument, EslMultiItemProperty itempropertyId,
            RuleAggregation ruleAggregationItemData, RuleAggregation ruleAggregationConvResult) {
        // The field id is kept in the base class and takes part in equality through callSuper.
        super(fieldId);
        this.hardcodedArgument = hardcodedArgument;
        this.itempropertyId = itempropertyId;
        this.ruleAggregationItemData = ruleAggregationItemData;
        this.ruleAggregationConvResult = ruleAggregationConvResult;
    }
}
