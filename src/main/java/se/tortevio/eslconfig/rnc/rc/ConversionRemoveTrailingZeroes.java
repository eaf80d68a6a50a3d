/*
 * Strips every trailing '0' character from a non-null input, and passes null through. It takes no
 * arguments; the argument list is still checked for length before trimming.
 */
package se.tortevio.eslconfig.rnc.rc;

import com.google.common.base.CharMatcher;

import java.util.List;
import java.util.Map;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.RCHelper;

public class ConversionRemoveTrailingZeroes extends ConversionZeroArguments {

	@Override
	public String execute(String input, Map<ItemPropertyName, String> properties, Map<String, String> globalParameters, List<Object> arguments) {
		
		if(input == null) {
			return null;
		}
		
		RCHelper.validateArgumentsLength(this, arguments);
		
		// Any zero at the end is removed, including zeros in an integer. For example, "12.500"
		// gives "12.5", "100" gives "1", and "0" gives "".
		return CharMatcher.is('0').trimTrailingFrom(input);
	}
	

	@Override
	public String getName() {
		return "Remove trailing zeroes";
	}

	@Override
	public String getDescription() {
		return "Removes trailing zeroes from input";
	}


}
