package se.tortevio.eslconfig.rnc;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId;
import se.tortevio.eslconfig.rnc.excpetion.PropertyDoesNotExistException;
import se.tortevio.eslconfig.rnc.excpetion.RCEngineExecutionException;
import se.tortevio.eslconfig.rnc.excpetion.WrongArgumentType;

/**
 * Static helpers shared by rules and conversions for argument checking and property lookup.
 */
public final class RCHelper {

	private static final Logger log = LogManager.getLogger(RCHelper.class);

	private RCHelper() {

	}

	/**
	 * Verifies that the index is within range and throws
	 * IndexOutOfBoundException if not the case.
	 * 
	 * @param maxIndex
	 * @param index
	 */
	public static void indexChecker(int maxIndex, int index) {
		// Accepts 0 .. maxIndex - 1; with maxIndex 3, index 2 passes and 3 or -1 throw.
		if (index < maxIndex && index >= 0) {
			return;
		} else {
			throw new IndexOutOfBoundsException("Max number of arguments: " + maxIndex
					+ " index should be in range 0 .. " + maxIndex + " - 1, inclusive.");
		}
	}

	/**
	 * Returns the value currently set for an item property, from a item
	 * property map.
	 * 
	 * @param properties
	 * @param itemProp
	 * @return
	 * @throws PropertyDoesNotExistException
	 */
	public static String getPropertyContent(Map<ItemPropertyName, String> properties, ItemPropertyId itemProp)
			throws PropertyDoesNotExistException {

		if (properties == null) {
			log.warn("L65195 : Null supplied to as properties.");
			throw new IllegalArgumentException("Null supplied to as properties.");
		}

		String ipName = itemProp.getName();

		// containsKey is used rather than get so that a property present with a null value still
		// returns null instead of failing.
		if (properties.containsKey(itemProp)) {
			return properties.get(itemProp);
		}

		// A missing LABEL-sourced property is treated as unset and yields null; any other missing
		// source is an error.
		if (itemProp.getSourceType() == ItemPropertyId.ItemPropertySourceType.LABEL) {
			return null;
		}

		log.error("L65085 : ItemProperty: " + ipName + " does not exist in the propertes map.");
		throw new PropertyDoesNotExistException("ItemProperty: " + ipName + " does exist not in the propertes map.");

	}

	/**
	 * Verifies that this number of arguments supplied is equal to what is
	 * expected by the rule.
	 * 
	 * @param argInfo
	 * @param args
	 */
	public static void validateArgumentsLength(ArgumentInformation argInfo, List<Object> args) {

		if (args == null) {
			log.warn("L65194 : Null supplied to as argument list.");
			throw new IllegalArgumentException("Null supplied to as argument list.");
		}

		// The count must match exactly; extra arguments are rejected as well as missing ones.
		if (argInfo.getNumArguments() != args.size()) {
			log.warn("L65157 : Wrong number of arguments supplied to conversion. Request " + argInfo.getNumArguments()
					+ " got " + args.size());
			throw new IllegalArgumentException("Wrong number of arguments supplied to conversion. Request "
					+ argInfo.getNumArguments() + " got " + args.size());
		}
	}

	/**
	 * Parses a String into an Integer, if this fails, exception is thrown.
	 * 
	 * @param value
	 * @return
	 * @throws WrongArgumentType
	 */
	public static int getIntArgument(String value) throws WrongArgumentType {
		try {
			// Parsed as Double and truncated toward zero, so "3.9" gives 3 and "-3.9" gives -3.
			// Values beyond int range clamp to Integer.MAX_VALUE or MIN_VALUE. A null value throws
			// NullPointerException, not WrongArgumentType.
			return Double.valueOf(value).intValue();

		} catch (NumberFormatException nfe) {
			log.error("L65084 : Unable to parse argument as Integer, value <" + value + ">");
			throw new WrongArgumentType("Unable to parse argument as Integer, value <" + value + ">", nfe);
		}

	}

	/**
	 * Verifies that the object is actually a String and returns it as such.
	 * 
	 * @param obj
	 * @return
	 * @throws RCEngineExecutionException
	 */
	public static String getStringArgument(Object obj) throws RCEngineExecutionException {
		if (!(obj instanceof String)) {

			// Null is reported as IllegalArgumentException, while a non-String object is reported
			// as RCEngineExecutionException.
			if (obj == null) {
				log.warn("L65196 : Null supplied to as argument.");
				throw new IllegalArgumentException("Null supplied to as argument.");
			}

			log.warn("L65160 : Unexpected argument type on index 1, expected String got: " + obj.getClass());
			throw new RCEngineExecutionException("Unexpected argument type on index 1, expected String got: "
					+ obj.getClass());
		}

		return (String) obj;
	}

	public static boolean getBooleanArgument(Object obj) throws RCEngineExecutionException {
		// Anything other than a String equal to "true" ignoring case, including null, gives false.
		return obj instanceof String && "true".equalsIgnoreCase((String) obj);
	}

	public static <E extends Enum<? extends EnumArgument>> E getEnumArgument(Object obj, Class<E> enumClass) {
		if (!(obj instanceof String)) {
			return null;
		}

		try {
			// Matches the enum constant name exactly, case sensitive; an unknown name or a
			// non-String gives null instead of an exception.
			return enumClass.cast(Enum.valueOf((Class) enumClass, (String) obj));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
