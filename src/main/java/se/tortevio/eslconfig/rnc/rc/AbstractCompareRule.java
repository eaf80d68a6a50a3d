/*
 * Base for two-argument rules that parse an item property value and a number, then let a
 * subclass's compare decide the outcome. Argument 0 is a multi item property and argument 1 a
 * number, neither may be empty, and no enum is offered for either. execute parses both with the
 * default locale's NumberFormat, returns false for a null or empty value, and turns parse failures
 * into WrongArgumentType.
 */
package se.tortevio.eslconfig.rnc.rc;

import com.google.common.base.Strings;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.EnumSet;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.eslconfig.rnc.ArgumentType;
import se.tortevio.eslconfig.rnc.EnumArgument;
import se.tortevio.eslconfig.rnc.RCHelper;
import se.tortevio.eslconfig.rnc.RuleImpl;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;
import se.tortevio.eslconfig.rnc.excpetion.WrongArgumentType;

public abstract class AbstractCompareRule extends RuleImpl {

	private static final Logger log = LogManager.getLogger(AbstractCompareRule.class);
	
	@Override
	public int getNumArguments() {
		return 2;
	}

	@Override
	public EnumSet<ArgumentType> getArgumentType(int index) {
		// The index is validated against getNumArguments before a type is chosen.
		RCHelper.indexChecker(getNumArguments(), index);
		if(index == 0) {
			return EnumSet.of(ArgumentType.MULTI_ITEM_PROPERTY);
		}
		return EnumSet.of(ArgumentType.NUMBER);
	}

	@Override
	public boolean execute( String validate, String withArg, Map<ItemPropertyName, String> properties, Map<String, String> globalParameters) throws RCEngineExecutionException  {
		// A new instance per call means no NumberFormat parsing state is shared between calls.
		NumberFormat nf = NumberFormat.getNumberInstance();
		
		// An absent or empty property value counts as a failed rule rather than a parse error.
		if (Strings.isNullOrEmpty(validate)) {
			return false;
		}

		try {
			// NumberFormat.parse reads the longest valid prefix, so in an English locale "12abc"
			// gives 12 and "1,500" gives 1500; only text with no leading number throws
			// ParseException.
			double argument = nf.parse(withArg).doubleValue();
			double inputValue = nf.parse(validate).doubleValue();
			
			return compare(inputValue, argument);
		} catch (ParseException | NumberFormatException e) {
			log.error("L65042 : Unable to parse item property content as integer, value <" + validate + ">");
			throw new WrongArgumentType(
					"Unable to parse item property content as integer, value <" + validate + ">", e);
		}
	}

	@Override
	public boolean getAllowEmptyArgument(int index) {
		return false;
	}

	/**
	 * Receives the parsed property value first and the rule's numeric argument second, and its
	 * result is returned directly by execute.
	 */
	protected abstract boolean compare(double inputValue, double argument);

	@Override
	public Class<? extends Enum<? extends EnumArgument>> getArgumentEnum(int index) {
		return null;
	}
}
