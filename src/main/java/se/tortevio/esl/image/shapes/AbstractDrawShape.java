/*
 * Base for drawing shapes that gives each instance an id from a shared counter and bases equality
 * and hash code on that id alone. As a result, two shapes built separately are never equal, even
 * when their properties are identical.
 */
package se.tortevio.esl.image.shapes;

import java.util.concurrent.atomic.AtomicInteger;

import se.tortevio.eslconfig.configpojo.ESLGfxFieldPresentation;
import se.tortevio.serverapi.enums.RuleAggregation;

abstract class AbstractDrawShape extends ESLGfxFieldPresentation {
    /**
     * Shared across all shapes and threads; the first shape created gets id 1.
     */
    private final static AtomicInteger counter = new AtomicInteger();

    /**
     * Per-instance id; equality and hash code of shapes are based on it.
     */
    private int temporaryId = counter.incrementAndGet();

    AbstractDrawShape(RuleAggregation ruleAggregationItemData, RuleAggregation ruleAggregationConvResult) {
        super(ruleAggregationItemData, ruleAggregationConvResult);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof AbstractDrawShape))
            return false;
        final AbstractDrawShape other = (AbstractDrawShape) o;
        // Asking the other object's canEqual keeps equality symmetric when a subclass narrows it.
        if (!other.canEqual(this))
            return false;
        if (this.temporaryId != other.temporaryId)
            return false;
        return true;
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof AbstractDrawShape;
    }

    /**
     * For id 3 this gives 59 + 3 = 62.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.temporaryId;
        return result;
    }
}
