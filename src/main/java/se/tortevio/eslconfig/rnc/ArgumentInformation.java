package se.tortevio.eslconfig.rnc;

import java.util.Set;

/**
 * Describes the positional arguments of a rule or conversion; index runs from 0 to
 * getNumArguments() - 1.
 */
public interface ArgumentInformation {

	public int getNumArguments();

	/**
	 * Returns the type allowed at the specified position.
	 * 
	 * @param index
	 * @return
	 */
	public Set<ArgumentType> getArgumentType(int index);

	/**
	 * Return the name of the argument at the specific position.
	 * 
	 * @param index
	 * @return
	 */
	public String getArgumentName(int index);

	/**
	 * Returns a description for the specific argument at the position.
	 * 
	 * @param index
	 * @return
	 */
	public String getArgumentDescription(int index);

	/**
	 * The argument at position index can have an empty value.
	 * 
	 * @param index
	 * @return
	 */
	public boolean getAllowEmptyArgument(int index);

	/**
	 * Returns the enum class used if type ENUM is used at the specified index.
	 * 
	 * @return
	 */
	public Class<? extends Enum<? extends EnumArgument>> getArgumentEnum(int index);
}
