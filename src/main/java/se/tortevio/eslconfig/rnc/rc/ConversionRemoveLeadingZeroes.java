/*
 * Strips every leading '0' character from a non-null input, and passes null through. It takes no
 * arguments; the argument list is still checked for length before trimming.
 */
package se.tortevio.eslconfig.rnc.rc;

import com.google.common.base.CharMatcher;

import java.util.List;
import java.util.Map;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.RCHelper;

public class ConversionRemoveLeadingZeroes extends ConversionZeroArguments{

	@Override
	public String execute(String input, Map<ItemPropertyName, String> properties, Map<String,String> globalParameters, List<Object> arguments) {
		
		if(input == null) {
			return null;
		}
		
		RCHelper.validateArgumentsLength(this, arguments);

		// The whole run of zeros is removed. For example, "00120" gives "120", and "000" gives "",
		// not "0".
		return CharMatcher.is('0').trimLeadingFrom(input);
	}
	

	@Override
	public String getName() {
		return "Remove leading zeroes";
	}

	@Override
	public String getDescription() {
		return "Removes leading zeroes from input";
	}


}
