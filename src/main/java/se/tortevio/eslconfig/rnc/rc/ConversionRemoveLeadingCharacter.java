/*
 * Strips every copy of one chosen character from the start of a non-null input. The character
 * comes from the single string argument. A null input yields null. An empty argument leaves the
 * input unchanged with a warning, and an argument longer than one character uses only its first
 * character, also with a warning.
 */
package se.tortevio.eslconfig.rnc.rc;

import com.google.common.base.CharMatcher;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.ArgumentType;
import se.tortevio.eslconfig.rnc.Conversion;
import se.tortevio.eslconfig.rnc.EnumArgument;
import se.tortevio.eslconfig.rnc.RCHelper;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;

public class ConversionRemoveLeadingCharacter implements  Conversion {

	/**
	 * Logs the warnings for arguments that are empty or longer than one character.
	 */
	private final static Logger log = LogManager.getLogger(ConversionRemoveLeadingCharacter.class);

	@Override
	public int getNumArguments() {
		return 1;
	}

	@Override
	public EnumSet<ArgumentType> getArgumentType(int index) {
		RCHelper.indexChecker(getNumArguments(), index);
		return EnumSet.of(ArgumentType.STRING);
	}

	@Override
	public String execute(String input, Map<ItemPropertyName, String> properties, Map<String,String> globalParameters, List<Object> arguments) throws RCEngineExecutionException {

		if(input == null) {
			return null;
		}

		RCHelper.validateArgumentsLength(this, arguments);
		
		String c = RCHelper.getStringArgument(arguments.get(0));

		// Only a warning is logged here, and processing continues. For example, the argument "ab"
		// behaves exactly like "a".
		if(c.length() > 1) {
			log.warn("L65168 : Conversion ConversionRemoveLeadingCharacter got multiple charachter argument, only using first character");
		}

		// This check must come before the charAt-style access below, because indexing an empty
		// argument would fail.
		if(c.length() == 0) {
			log.warn("L65171 : Conversion ConversionRemoveLeadingCharacter got zero length argument, no change");
			return input;
		}

		// CharMatcher.trimLeadingFrom removes the whole run of matching characters, not just one.
		// For example, '0' applied to "0070" gives "70", and applied to "000" gives "".
		return CharMatcher.is(c.toCharArray()[0]).trimLeadingFrom(input);
	}

	@Override
	public String getName() {
		return "Remove leading character";
	}

	@Override
	public String getDescription() {
		return "Removes all occurrences of leading character that matches argument from input";
	}

	@Override
	public String getArgumentName(int index) {
		RCHelper.indexChecker(getNumArguments(), index);
		return "Character";
	}

	@Override
	public String getArgumentDescription(int index) {
		RCHelper.indexChecker(getNumArguments(), index);
		return "Character to remove";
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
