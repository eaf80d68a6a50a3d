package se.tortevio.serverapi.ec;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Remote form of an argument of a conversion: the conversion's ordinal, the argument's own ordinal
 * and either literal text or an item property. Equal by value.
 */
@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class ECEslConversionArgumentEntry {

    private final ConfigId field;
    /**
     * The ordinal of the owning conversion, as in ECEslConversionEntry, which also carries field
     * and presScrollSequence.
     */
    private final int conversionOrdinal;
    private final int ordinal;
    private final String argument;
    private final EslMultiItemProperty itempropertyId;
    private final int presScrollSequence;
}
