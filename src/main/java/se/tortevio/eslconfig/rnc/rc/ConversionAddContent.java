/*
 * Conversion that appends or prepends extra text to the input. The text comes from argument 0,
 * either the current content of a referenced item property looked up in the properties map or a
 * literal string, and the boolean argument 1 selects prepending. execute leaves null input as null
 * and returns the input unchanged when no content is resolved.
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

public class ConversionAddContent implements Conversion {

	/**
	 * (non-Javadoc)
	 * @see se.tortevio.eslconfig.rnc.Rule#getNumArguments()
	 */
	@Override
	public int getNumArguments() {
		return 2;
	}

	/* (non-Javadoc)
	 * @see se.tortevio.eslconfig.rnc.Rule#getArgumentType(int)
	 */
	@Override
	public Set<ArgumentType> getArgumentType(int index) {
		RCHelper.indexChecker(getNumArguments(), index);
		
		if (index == 0) {
			// Content may be an item property reference or a hardcoded string; execute tells them
			// apart by the argument's runtime type.
			return EnumSet.of(ArgumentType.MULTI_ITEM_PROPERTY, ArgumentType.STRING);
		}
		if (index == 1) {
			return EnumSet.of(ArgumentType.BOOLEAN);
		}
		return null;
	}
	
	@Override
	public String getName() {
		return "Add content";
	}

	@Override
	public String execute(String input, Map<ItemPropertyName, String> properties, Map<String, String> globalParameters, List<Object> arguments) throws RCEngineExecutionException {
		// Null input stays null, returned before the arguments are even validated.
		if (input == null) {
			return null;
		}

		RCHelper.validateArgumentsLength(this, arguments);

		Object arg0 = arguments.get(0);
		// True means prepend, false means append; e.g. input "42" with content "kr" gives "kr42"
		// when true and "42kr" when false.
		boolean prepend = RCHelper.getBooleanArgument(arguments.get(1));
		
		String content = "";
		
		// An item property argument is resolved to that property's content for this item; anything
		// else is read as a literal string.
		if(arg0 instanceof EslMultiItemProperty) {
			EslMultiItemProperty itemProp = (EslMultiItemProperty) arg0;
			content = RCHelper.getPropertyContent(properties, itemProp.getItemPropertyId());
		} else {
			content = RCHelper.getStringArgument(arg0);
		}

		// A null content leaves the input as is instead of concatenation adding the text "null";
		// an empty string adds nothing either way.
		if (content != null) {
			if(prepend) {
				return content + input;
			}
			return input + content;
		}
		return input;
	}

	@Override
	public String getDescription() {
		return "Adds the argument to the input. The argument can either be an Item property, in which case the content of the "
				+ "item property is added or a hardcoded value in which case that value is added.";
	}

	@Override
	public String getArgumentName(int index) {
		RCHelper.indexChecker(getNumArguments(), index);
		if(index == 0) {
			return "Content";
		}
		if(index == 1) {
			return "Prepend";
		}
		return null;
	}

	@Override
	public String getArgumentDescription(int index) {
		RCHelper.indexChecker(getNumArguments(), index);
		if(index == 0) {
			return "Content to add.";
		}
		if(index == 1) {
			return "Append or prepend";
		}
		return null;
	}

	@Override
	public boolean getAllowEmptyArgument(int index) {
		return false;
	}

	/* (non-Javadoc)
	 * @see se.tortevio.eslconfig.rnc.Rule#getArgumentEnum(int)
	 */
	@Override
	public Class<? extends Enum<? extends EnumArgument>> getArgumentEnum(int index) {
		return null;
	}
}
