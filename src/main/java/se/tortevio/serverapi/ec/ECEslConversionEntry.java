package se.tortevio.serverapi.ec;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Remote form of a conversion of a presentation. Equal by value.
 */
@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class ECEslConversionEntry {

    private final ConfigId field;
    private final int ordinal;
    /**
     * Class name as text, compared as a plain string in equality.
     */
    private final String clazz;
    private final int presScrollSequence;
}
