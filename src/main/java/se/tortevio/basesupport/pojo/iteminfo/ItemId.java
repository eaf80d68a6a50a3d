/*
 * Wraps an item's id string for Item; undeclared JSON properties are ignored when it is read.
 */
package se.tortevio.basesupport.pojo.iteminfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The id of an item.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemId {

	private String itemId;
}
