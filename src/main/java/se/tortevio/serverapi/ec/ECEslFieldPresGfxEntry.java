package se.tortevio.serverapi.ec;

import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import se.tortevio.serverapi.enums.RuleAggregation;

/**
 * Remote form of a graphics presentation. The gfx data holds the shape's settings, its type under
 * "GFX_TYPE" as a decimal string; the map passed in is kept, not copied. Equal by value, the map
 * included.
 */
@Getter
@EqualsAndHashCode(callSuper = true)
public class ECEslFieldPresGfxEntry extends ECEslFieldPresBase {

    /**
     * Kept as passed. Changes to the caller's map alter this entry's equality and hashCode.
     */
    private final Map<String, String> gfxData;
    /** The field's ordinal within its view. */
    private final int zorder;
    /**
     * A separate value from zorder. Both take part in equality, so entries that differ in either
     * are unequal.
     */
    private final int serverSideZorder;
    private final EslMultiItemProperty multiProp;
    private final RuleAggregation ruleAggregationItemData;
    private final RuleAggregation ruleAggregationConvResult;

    public ECEslFieldPresGfxEntry(ConfigId fieldId, Map<String, String> gfxData, int zorder,
            int serverSideZorder, EslMultiItemProperty multiProp, RuleAggregation ruleAggregationItemData,
            RuleAggregation ruleAggregationConvResult) {
        super(fieldId);
        this.gfxData = gfxData;
        this.zorder = zorder;
        this.serverSideZorder = serverSideZorder;
        this.multiProp = multiProp;
        this.ruleAggregationItemData = ruleAggregationItemData;
        this.ruleAggregationConvResult = ruleAggregationConvResult;
    }
}
