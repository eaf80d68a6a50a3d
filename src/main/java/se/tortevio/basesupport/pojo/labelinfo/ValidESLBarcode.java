package se.tortevio.basesupport.pojo.labelinfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A label barcode known to the server. Equality is by barcode.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ValidESLBarcode {

	/**
	 * Lombok's equals and hashCode cover this field only, and a null barcode equals another null.
	 */
	private String barcode;
}
