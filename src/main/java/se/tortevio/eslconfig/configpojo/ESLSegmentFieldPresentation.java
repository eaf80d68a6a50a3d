/*
 * Binds a driver segment field to its content, which comes either from a fixed hardValue or from
 * an item property (multiProp). The constructor and the paired setters keep at most one of the two
 * set, with multiProp taking priority. getRemotePresentation bundles the content with the field
 * name, the flashing flag and the rule aggregations.
 */
package se.tortevio.eslconfig.configpojo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.pricerlabel.driver.SegmentFieldName;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.ec.ECEslFieldPresBase;
import se.tortevio.serverapi.ec.ECEslFieldPresSegmentEntry;
import se.tortevio.serverapi.ec.EslMultiItemProperty;
import se.tortevio.serverapi.enums.RuleAggregation;

@Getter
@Setter
@ToString
public class ESLSegmentFieldPresentation extends ESLFieldPresentation implements MultiItemPropertyHardCodedPresentationData, DataSourceAccess, Serializable {
	
	private static final Logger log = LogManager.getLogger(ESLSegmentFieldPresentation.class);
	
	private static final long serialVersionUID = 1L;	
	
	public static final String FLASH_SCRIPT_NAME = "FLASH";
	
	private String hardValue;
	private EslMultiItemProperty multiProp;
	private SegmentFieldName driverFieldName;
	private boolean flashing;
	
	@JsonCreator
	public ESLSegmentFieldPresentation(@JsonProperty("hardValue") String hardValue, @JsonProperty("multiProp") EslMultiItemProperty multiProp, 
			@JsonProperty("driverFieldName") SegmentFieldName driverFieldName, 
			@JsonProperty("flashing") boolean flashing,
			@JsonProperty("ruleAggregationItemData") RuleAggregation ruleAggregationItemData, 
			@JsonProperty("ruleAggregationConvResult") RuleAggregation ruleAggregationConvResult) {
		super(ruleAggregationItemData, ruleAggregationConvResult);

		// A driver field name is mandatory, because getRemotePresentation calls getName on it.
		if (driverFieldName == null) {
			log.debug("L65115 : Internal error. Trying to create a segment presentation without a driver field name.");
			throw new IllegalArgumentException("Internal error. Trying to create a segment presentation without a driver field name.");
		}
		
		// When both are given, multiProp wins. For example, hardValue "9.90" with a non-null
		// multiProp stores hardValue as null.
		this.hardValue = (multiProp == null) ? hardValue : null;
		this.multiProp = multiProp;
		this.driverFieldName = driverFieldName;
		this.flashing = flashing;
	}

	@Override
	public ECEslFieldPresBase getRemotePresentation(ConfigId ownedByField, int ordinalWithinField, int fieldOrdinalWithinView, int serverSideZorder) {
		// fieldOrdinalWithinView and serverSideZorder are not included in this entry type.
		return new ECEslFieldPresSegmentEntry(ownedByField, ordinalWithinField, hardValue, multiProp, driverFieldName.getName(), 
				flashing,
				getRuleAggregationItemData(), getRuleAggregationConvResult());
	}
	
	@Override
	public boolean hasDataSource() {
		return true;
	}
	
	/**
	 * Unlike the generated setHardValue, this also clears multiProp, so only one content source
	 * stays set.
	 */
	public void setHardValueNullMulti(String hardValue) {
		this.hardValue = hardValue;
		this.multiProp = null;
	}
	
	/**
	 * Unlike the generated setMultiProp, this also clears hardValue, matching the rule in the
	 * constructor.
	 */
	public void setMultiPropNullHardValue(EslMultiItemProperty multiProp) {
		this.multiProp = multiProp;
		this.hardValue = null;
	}
}
