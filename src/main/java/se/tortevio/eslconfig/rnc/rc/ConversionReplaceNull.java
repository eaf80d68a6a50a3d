/*
 * Supplies a value only when the input is null; any non-null input, including an empty string, is
 * returned untouched. The single argument is either a multi-item property reference or a literal
 * string. A property reference is resolved against the item's property map. A literal string is
 * returned as it is.
 */
package se.tortevio.eslconfig.rnc.rc;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.ArgumentType;
import se.tortevio.eslconfig.rnc.Conversion;
import se.tortevio.eslconfig.rnc.EnumArgument;
import se.tortevio.eslconfig.rnc.RCHelper;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;
import se.tortevio.serverapi.ec.EslMultiItemProperty;

public class ConversionReplaceNull implements Conversion {

	@Override
	public int getNumArguments() {
		return 1;
	}

	@Override
	public Set<ArgumentType> getArgumentType(int index) {
		RCHelper.indexChecker(getNumArguments(),index);
		// This argument is the only one that accepts two kinds: a property reference or plain
		// text.
		if(index == 0) return EnumSet.of(ArgumentType.MULTI_ITEM_PROPERTY, ArgumentType.STRING);
		return null;
	}

	@Override
	public String getName() {
		return "Replace null value";
	}

	@Override
	public String execute(String input, Map<ItemPropertyName, String> properties, Map<String, String> globalParameters, List<Object> arguments) throws RCEngineExecutionException {
		// The non-null case returns before the arguments are validated, so only null inputs depend
		// on a valid argument.
		if(input != null){
			return input;
		}

		RCHelper.validateArgumentsLength(this, arguments);

		Object arg0 = arguments.get(0);

		// A property reference is looked up by its item property id in the properties of the
		// current item. Any other value is read as a string argument.
		if (arg0 instanceof EslMultiItemProperty) {
			EslMultiItemProperty itemProp = (EslMultiItemProperty) arg0;
			return RCHelper.getPropertyContent(properties, itemProp.getItemPropertyId());
		} else
			return RCHelper.getStringArgument(arg0);
	}

	@Override
	public String getDescription() {
		return "Replace null values with the selected value.";
	}

	@Override
	public String getArgumentName(int index) {
		RCHelper.indexChecker(getNumArguments(), index);
		if (index == 0)
			return "Content";
		return null;
	}

	@Override
	public String getArgumentDescription(int index) {
		RCHelper.indexChecker(getNumArguments(), index);
		if (index == 0)
			return "Replacement value.";
		return null;
	}


	@Override
	public boolean getAllowEmptyArgument(int index) {
		return false;
	}

	@Override
	public Class<? extends Enum<? extends EnumArgument>> getArgumentEnum(int index) {
		return null;
	}

}
