package se.tortevio.serverapi.ec;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Remote form of a rule of a presentation. Equal by value.
 */
@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class ECEslRuleEntry {

    private final ConfigId fieldId;
    private final String clazz;
    private final EslMultiItemProperty itempropertyId;
    private final String argument;
    /**
     * Ordinal and presScrollSequence both count in equality, so reordering rules changes which
     * entries are equal.
     */
    private final int ordinal;
    private final int presScrollSequence;
}
