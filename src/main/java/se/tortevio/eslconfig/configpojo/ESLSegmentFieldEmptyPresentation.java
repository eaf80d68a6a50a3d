/*
 * A segment presentation with no content: it has no hard value, no item property and no flashing,
 * and uses Any for both rule aggregations. Its remote form carries only the owning field, its
 * ordinal and the driver field name.
 */
package se.tortevio.eslconfig.configpojo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import se.tortevio.pricerlabel.driver.SegmentFieldName;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.ec.ECEslFieldPresBase;
import se.tortevio.serverapi.ec.ECEslFieldPresEmptySegmentEntry;
import se.tortevio.serverapi.enums.RuleAggregation;

public class ESLSegmentFieldEmptyPresentation extends ESLSegmentFieldPresentation implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@JsonCreator
	public ESLSegmentFieldEmptyPresentation(@JsonProperty("driverFieldName") SegmentFieldName driverFieldName) {
		// A null driverFieldName is still rejected by the parent constructor.
		super(null, null, driverFieldName, false, 
				RuleAggregation.Any, RuleAggregation.Any);
	}
	
	@Override
	public ECEslFieldPresBase getRemotePresentation(ConfigId ownedByField, int ordinalWithinField, 
				int fieldOrdinalWithinView, int serverSideZorder) {
	
		// The view ordinal and z-order arguments are not used by this entry type.
		return new ECEslFieldPresEmptySegmentEntry(ownedByField, ordinalWithinField, getDriverFieldName().getName()); 
	}
	
}
