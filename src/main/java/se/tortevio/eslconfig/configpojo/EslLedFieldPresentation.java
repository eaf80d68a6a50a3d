/*
 * Holds the setup of an LED field presentation: a fixed hard value or a multi-item property, plus
 * the two rule aggregations kept by the superclass. getRemotePresentation turns this state into an
 * ECEslFieldPresLedEntry for the server. The paint, print and translate methods do nothing, so the
 * drawing field is only stored and compared. The two setters that null the other value keep
 * hardValue and multiProp from both being set, but the plain setters do not clear anything.
 */
package se.tortevio.eslconfig.configpojo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.awt.Graphics2D;
import java.io.Serializable;

import se.tortevio.esl.image.shapes.DrawShape;
import se.tortevio.esl.image.shapes.Drawing;
import se.tortevio.pricerlabel.driver.SegmentFieldName;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.ec.ECEslFieldPresBase;
import se.tortevio.serverapi.ec.ECEslFieldPresLedEntry;
import se.tortevio.serverapi.ec.EslMultiItemProperty;
import se.tortevio.serverapi.enums.RuleAggregation;
import se.tortevio.serverapi.exception.ApiConstraintViolationException;

public class EslLedFieldPresentation extends ESLFieldPresentation implements Serializable, DataSourceAccess, DrawShape {

	private static final long serialVersionUID = 1L;

	/**
	 * Either this or multiProp carries the shown value; clear() leaves this as an empty string,
	 * not null.
	 */
	private String hardValue;
	private EslMultiItemProperty multiProp;
	
	/**
	 * Left out of JSON, so an instance built by the creator below starts with a null drawing, yet
	 * drawing still takes part in equals and hashCode.
	 */
	@JsonIgnore
	private Drawing drawing; 
	
	/**
	 * Jackson builds instances through this constructor from the four named JSON properties; the
	 * rule aggregations go straight to the superclass.
	 */
	@JsonCreator
	public EslLedFieldPresentation(@JsonProperty("hardValue")String hardValue, @JsonProperty("multiProp")EslMultiItemProperty multiProp, @JsonProperty("ruleAggregationItemData")RuleAggregation ruleAggregationItemData, @JsonProperty("ruleAggregationConvResult")RuleAggregation ruleAggregationConvResult) {
		super(ruleAggregationItemData,ruleAggregationConvResult);
		this.hardValue = hardValue;
		this.multiProp = multiProp;
	}

	@Override
	public ECEslFieldPresBase getRemotePresentation(ConfigId ownedByField, int ordinalWithinField, int fieldOrdinalWithinView, int serverSideZorder) throws ApiConstraintViolationException {
		// Only the owning field id is used here; the ordinal, view ordinal and z-order arguments
		// have no effect on an LED entry.
		return new ECEslFieldPresLedEntry(ownedByField, hardValue, multiProp, getRuleAggregationItemData(),getRuleAggregationConvResult());
	}

	@Override
	@JsonIgnore
	public String getName() {
		// The name is fixed to the LED segment field name whatever the state, and is kept out of
		// JSON.
		return SegmentFieldName.LED.getName();
	}

	@Override
	public boolean hasDataSource() {
		return true;
	}

	@Override
	public void paint(Graphics2D g, boolean useAntiAliasing, ESLFieldData.EslFieldPresentationInfo data) {
		// LED presentations are not drawn
	}

	@Override
	public void paint(Graphics2D g, boolean useAntiAliasing, double scale, ESLFieldData.EslFieldPresentationInfo data) {
		// LED presentations are not drawn
	}

	@Override
	public void print(Graphics2D g, ESLFieldData.EslFieldPresentationInfo data) {
		// LED presentations are not drawn
	}

	@Override
	public void translate(int x,int y) {
		// LED presentations are not drawn
	}

	/**
	 * Sets the hard value and drops any multi property, so only one of the two stays set.
	 */
	public void setHardValueNullMulti(String hardValue) {
		this.hardValue = hardValue;
		this.multiProp = null;	
	}

	/**
	 * Sets the multi property and drops the hard value, mirroring setHardValueNullMulti.
	 */
	public void setMultiPropNullHardvalue(EslMultiItemProperty multiProp) {
		this.multiProp = multiProp;
		this.hardValue = null;
	}

	@Override
	public void clear() {
		super.clear();
		// After clear, hardValue is "" rather than null, so a cleared instance is not equal to one
		// whose hardValue is null.
		this.hardValue="";
		this.multiProp=null;
	}

	@Override
	public boolean equals(final Object o) {
	  if (o == this) return true;
	  if (!(o instanceof EslLedFieldPresentation)) return false;
	  final EslLedFieldPresentation other = (EslLedFieldPresentation) o;
	  // canEqual is checked from the other side too, so equality holds only if both objects accept
	  // each other's class.
	  if (!other.canEqual(this)) return false;
	  final Object this$hardValue = this.getHardValue();
	  final Object other$hardValue = other.getHardValue();
	  if (this$hardValue == null ? other$hardValue != null : !this$hardValue.equals(other$hardValue)) return false;
	  final Object this$multiProp = this.getMultiProp();
	  final Object other$multiProp = other.getMultiProp();
	  if (this$multiProp == null ? other$multiProp != null : !this$multiProp.equals(other$multiProp)) return false;
	  final Object this$drawing = this.getDrawing();
	  final Object other$drawing = other.getDrawing();
	  if (this$drawing == null ? other$drawing != null : !this$drawing.equals(other$drawing)) return false;
	  return true;
	}

	@Override
	protected boolean canEqual(final Object other) {
	  return other instanceof EslLedFieldPresentation;
	}

	@Override
	public int hashCode() {
	  // Uses the same three fields as equals; a null field adds 43, so equal objects give equal
	  // hashes.
	  final int PRIME = 59;
	  int result = 1;
	  final Object $hardValue = this.getHardValue();
	  result = result * PRIME + ($hardValue == null ? 43 : $hardValue.hashCode());
	  final Object $multiProp = this.getMultiProp();
	  result = result * PRIME + ($multiProp == null ? 43 : $multiProp.hashCode());
	  final Object $drawing = this.getDrawing();
	  result = result * PRIME + ($drawing == null ? 43 : $drawing.hashCode());
	  return result;
	}

	@Override
	public String getHardValue() {
	  return this.hardValue;
	}

	@Override
	public void setHardValue(final String hardValue) {
	  this.hardValue = hardValue;
	}

	@Override
	public EslMultiItemProperty getMultiProp() {
	  return this.multiProp;
	}

	@Override
	public void setMultiProp(final EslMultiItemProperty multiProp) {
	  this.multiProp = multiProp;
	}

	@Override
	public Drawing getDrawing() {
	  return this.drawing;
	}

	@Override
	public void setDrawing(final Drawing drawing) {
	  this.drawing = drawing;
	}
}
