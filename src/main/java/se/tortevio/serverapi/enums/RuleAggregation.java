package se.tortevio.serverapi.enums;

/**
 * How the results of several rules are combined: All is a logical AND, Any a logical OR.
 */
public enum RuleAggregation {
    /**
     * The tests import All statically, so renaming it breaks them.
     */
    All,
    Any
}
