package se.tortevio.eslconfig.rnc.rc;

import se.tortevio.eslconfig.rnc.EnumArgument;

/**
 * Operators of the calculation conversions; the constant names are what configurations store.
 */
public enum ArithmeticOperator implements EnumArgument {
    ADD,
    SUBTRACT,
    MULTIPLY,
    DIVIDE;

    @Override
    public String getName() {
        // The stored form is the constant name, so renaming a constant breaks existing
        // configurations.
        return name();
    }
}
