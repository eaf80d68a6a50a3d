package se.tortevio.eslconfig.rnc;

/**
 * Kinds of arguments that rules and conversions accept.
 */
public enum ArgumentType {
    /** Literal text, such as a regex, a delimiter or a pad character. */
    STRING,
    /** Whole number. */
    INTEGER,
    /** Decimal number. */
    NUMBER,
    /** "true" or "false". */
    BOOLEAN,
    /** Constant name of the argument's enum. */
    ENUM,
    /** Item property reference instead of a literal. */
    MULTI_ITEM_PROPERTY,
    /** Name of a global parameter. */
    GLOBAL_PARAMETER,
    /** JavaScript source. */
    SCRIPT
}
