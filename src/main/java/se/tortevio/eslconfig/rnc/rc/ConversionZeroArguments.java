/*
 * Base for conversions that take no arguments: it reports an argument count of zero and leaves the
 * name, description and execute to subclasses. The per-index metadata methods pass the index to
 * RCHelper.indexChecker with a count of zero before returning null, and empty arguments are never
 * allowed.
 */
package se.tortevio.eslconfig.rnc.rc;

import java.util.Set;

import se.tortevio.eslconfig.rnc.ArgumentType;
import se.tortevio.eslconfig.rnc.Conversion;
import se.tortevio.eslconfig.rnc.EnumArgument;
import se.tortevio.eslconfig.rnc.RCHelper;

public abstract class ConversionZeroArguments implements Conversion {

	@Override
	public int getNumArguments() {
		return 0;
	}

	@Override
	public Set<ArgumentType> getArgumentType(int argumentIndex) {
		RCHelper.indexChecker(getNumArguments(), argumentIndex);
		return null;
	}

	@Override
	public String getArgumentName(int argumentIndex) {
		RCHelper.indexChecker(getNumArguments(), argumentIndex);
		return null;
	}

	@Override
	public String getArgumentDescription(int argumentIndex) {
		RCHelper.indexChecker(getNumArguments(), argumentIndex);
		return null;
	}

	@Override
	public boolean getAllowEmptyArgument(int argumentIndex) {
		return false;
	}

	@Override
	public Class<? extends Enum<? extends EnumArgument>> getArgumentEnum(int argumentIndex) {
		return null;
	}

}
