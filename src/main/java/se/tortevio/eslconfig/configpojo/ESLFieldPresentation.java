package se.tortevio.eslconfig.configpojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import se.tortevio.esl.image.shapes.DrawShapeBarcode;
import se.tortevio.esl.image.shapes.DrawShapeImage;
import se.tortevio.esl.image.shapes.DrawShapeLine;
import se.tortevio.esl.image.shapes.DrawShapeRectangle;
import se.tortevio.esl.image.shapes.DrawShapeTextBox;
import se.tortevio.eslconfig.factories.ConversionFactory;
import se.tortevio.eslconfig.factories.RulesFactory;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.ec.ECEslConversionEntry;
import se.tortevio.serverapi.ec.ECEslFieldPresBase;
import se.tortevio.serverapi.ec.ECEslRuleEntry;
import se.tortevio.serverapi.enums.RuleAggregation;
import se.tortevio.serverapi.exception.ApiConstraintViolationException;
import se.tortevio.serverapi.exception.RuleConversionSetupViolation;

/**
 * The concrete subtype is written to and read from the "presentationType" property. A new subclass
 * must be listed here, or it cannot be deserialized.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "presentationType")
@JsonSubTypes(value = { @JsonSubTypes.Type(value = DrawShapeBarcode.class),
        @JsonSubTypes.Type(value = DrawShapeImage.class), @JsonSubTypes.Type(value = DrawShapeLine.class),
        @JsonSubTypes.Type(value = DrawShapeRectangle.class), @JsonSubTypes.Type(value = DrawShapeTextBox.class), 
    @JsonSubTypes.Type(value = ESLSegmentFieldEmptyPresentation.class),
        @JsonSubTypes.Type(value = ESLSegmentFieldPresentation.class),
        @JsonSubTypes.Type(value = EslLedFieldPresentation.class)})
@Data
public abstract class ESLFieldPresentation implements HasDataSource, Serializable {
    private static final long serialVersionUID = 1L;
    // Rules are kept in two lists: item data rules, which have a multi property, and conversion
    // result rules.
    private List<ESLConversion> conversions;
    private List<ESLRule> rulesItemData;
    private List<ESLRule> rulesConvResult;
    private RuleAggregation ruleAggregationItemData;
    private RuleAggregation ruleAggregationConvResult;

    public ESLFieldPresentation(RuleAggregation ruleAggregationItemData,
            RuleAggregation ruleAggregationConvResult) {
        super();
        this.conversions = new ArrayList<>();
        this.rulesItemData = new ArrayList<>();
        this.rulesConvResult = new ArrayList<>();
        this.ruleAggregationItemData = ruleAggregationItemData;
        this.ruleAggregationConvResult = ruleAggregationConvResult;
    }

    /**
     * Get conversion presentation for remote call use.
     * 
     * @throws ApiConstraintViolationException
     */
    public abstract ECEslFieldPresBase getRemotePresentation(ConfigId fieldId, int scrollSequence, int fieldOrdinalWithinView, int serverSideZorder) throws ApiConstraintViolationException;

    /**
     * Get conversions (immutable)
     */
    @JsonIgnore
    public List<ESLConversion> getAllConversionsImmutable() {
        // Returns snapshots: later changes to the presentation do not show in the returned list.
        return new ImmutableList.Builder<ESLConversion>().addAll(conversions).build();
    }

    /**
     * Add conversion
     * 
     * @param conv
     */
    public void addConversion(ESLConversion conv) {
        this.conversions.add(conv);
    }

    /**
     * Add conversion
     * 
     * @param index row
     * @param conv ESLConversion
     */
    public void addConversion(int index, ESLConversion conv) {
        this.conversions.add(index, conv);
    }

    /**
     * Get a conversion entry
     * 
     * @param row
     */
    public ESLConversion getConversion(int row) {
        return this.conversions.get(row);
    }

    /**
     * Remove a conversion
     * 
     * @param conv
     */
    public void removeConversion(ESLConversion conv) {
        this.conversions.remove(conv);
    }

    /**
     * Remove a conversion
     * 
     * @param index row
     */
    public void removeConversion(int index) {
        this.conversions.remove(index);
    }

    /**
     * Get rules (immutable)
     */
    @JsonIgnore
    public List<ESLRule> getAllRulesImmutable() {
        // Item data rules always come first. Their position in this combined list is the index
        // that getAllRemoteRules sends.
        return new ImmutableList.Builder<ESLRule>().addAll(rulesItemData).addAll(rulesConvResult).build();
    }

    /**
     * Get item data rules (immutable)
     */
    @JsonIgnore
    public List<ESLRule> getAllRulesItemDataImmutable() {
        return new ImmutableList.Builder<ESLRule>().addAll(rulesItemData).build();
    }
    
    /**
     * Get conversion result rules (immutable)
     */
    @JsonIgnore
    public List<ESLRule> getAllRulesConvResultImmutable() {
        return new ImmutableList.Builder<ESLRule>().addAll(rulesConvResult).build();
    }
    
    /**
     * Add a rule to the list with auto placement between Item Rules and Conv Rules.
     * 
     * @param rule
     */
    public void addRuleAutoPlace(ESLRule rule) {
        // Placement depends only on whether a multi property is set. Passing a null rule throws.
        if(rule.getMultiProp() != null) {
            this.rulesItemData.add(rule);
        } else {
            this.rulesConvResult.add(rule);
        }
    }
    
    /**
     * Add a rule to the last position of the list.
     * 
     * @param rule
     */
    public void addRuleConvResult(ESLRule rule) {
        this.rulesConvResult.add(rule);
    }

    /**
     * Add a rule to the list.
     * 
     * @param index row
     * @param rule ESLRule
     */
    public void addRuleConvResult(int index, ESLRule rule) {
        this.rulesConvResult.add(index, rule);
    }

    /**
     * Get a rule entry
     * 
     * @param index row
     */
    public ESLRule getRuleConvResult(int index) {
        return this.rulesConvResult.get(index);
    }

    /**
     * Remove a rule from the list.
     * 
     * @param rule
     */
    public void removeRuleConvResult(ESLRule rule) {
        this.rulesConvResult.remove(rule);
    }

    /**
     * Remove a rule from the list.
     * 
     * @param index row
     */
    public void removeRuleConvResult(int index) {
        this.rulesConvResult.remove(index);
    }

    /**
     * Get the number of item data rules.
     * 
     * @return number of rules
     */
    @JsonIgnore
    public int getNumRulesItemData() {
        return rulesItemData.size();
    }

    /**
     * Get the number of conversion result rules.
     * 
     * @return number of rules
     */
    @JsonIgnore
    public int getNumRulesConvResult() {
        return rulesConvResult.size();
    }

    /**
     * Add a rule to the list.
     * 
     * @param rule ESLRule
     */
    public void addRuleItemData(ESLRule rule) {
        this.rulesItemData.add(rule);
    }

    /**
     * Add a rule to the list.
     * 
     * @param index row
     * @param rule ESLRule
     */
    public void addRuleItemData(int index, ESLRule rule) {
        this.rulesItemData.add(index, rule);
    }

    /**
     * Get a rule entry
     * 
     * @param index row
     */
    public ESLRule getRuleItemData(int index) {
        return this.rulesItemData.get(index);
    }

    /**
     * Remove a rule from the list.
     * 
     * @param rule
     */
    public void removeRuleItemData(ESLRule rule) {
        this.rulesItemData.remove(rule);
    }

    /**
     * Remove a rule from the list.
     * 
     * @param index row
     */
    public void removeRuleItemData(int index) {
        this.rulesItemData.remove(index);
    }
    
    /**
     * Verify conversions and rules.
     * 
     * @param rulesFactory
     * @param convsFactory
     * @throws RuleConversionSetupViolation
     */
    public void verifyRulesAndConversions(RulesFactory rulesFactory, ConversionFactory convsFactory) throws RuleConversionSetupViolation {
        // Item data rules are verified with false and conversion result rules with true.
        // Conversions are verified last. The first violation stops the check.
        for(final ESLRule eslRule: getAllRulesItemDataImmutable()) {
            eslRule.verify(rulesFactory, false);
        }
        for(final ESLRule eslRule: getAllRulesConvResultImmutable()) {
            eslRule.verify(rulesFactory, true);
        }
        for(final ESLConversion eslConv: getAllConversionsImmutable()) {
            eslConv.verify(convsFactory);
        }
    }

    /**
     * Get all rules as for remote use.
     * 
     * @param fieldId
     * @param scrollSequence
     */
    public List<ECEslRuleEntry> getAllRemoteRules(ConfigId fieldId, int scrollSequence) {
        List<ECEslRuleEntry> result = new ArrayList<>();
        List<ESLRule> allRules = getAllRulesImmutable();
        for (int i = 0; i < allRules.size(); i++) {
            ESLRule rule = allRules.get(i);
            // Index i runs across both rule lists together, e.g. with 2 item data rules the first
            // conversion result rule gets index 2.
            result.add(new ECEslRuleEntry(fieldId, rule.getClazz(), rule.getMultiProp(), rule.getArgument(), i, scrollSequence));
        }
        return result;
    }

    /**
     * Get all conversions a remote calls use.
     * 
     * @param fieldId
     * @param scrollSequence
     */
    public List<ECEslConversionEntry> getAllRemoteConversions(ConfigId fieldId, int scrollSequence) {
        List<ECEslConversionEntry> result = new ArrayList<>();
        for (int i = 0; i < conversions.size(); i++) {
            ESLConversion conversion = conversions.get(i);
            result.add(new ECEslConversionEntry(fieldId, i, conversion.getClazz(), scrollSequence));
        }
        return result;
    }
    
    /**
     * Clear conversions and rules and reset the rule aggregations.
     */
    public void clear() {
        // Fresh lists are created rather than cleared, so lists handed out earlier through the
        // Lombok getters keep their old content. Both aggregations fall back to All, not to the
        // values passed to the constructor.
        this.conversions = new ArrayList<>();
        this.rulesItemData = new ArrayList<>();
        this.rulesConvResult = new ArrayList<>();
        this.ruleAggregationItemData = RuleAggregation.All;
        this.ruleAggregationConvResult = RuleAggregation.All;
    }
}
