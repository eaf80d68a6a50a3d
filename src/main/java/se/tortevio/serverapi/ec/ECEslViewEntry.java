package se.tortevio.serverapi.ec;

import lombok.AllArgsConstructor;
import lombok.Getter;
import se.tortevio.serverapi.enums.ViewType;

/**
 * Remote form of an ESL view. The config register is null when none is set.
 */
@Getter
@AllArgsConstructor
public class ECEslViewEntry {

    /**
     * Lombok builds the constructor from the fields in this order, so reordering them changes its
     * signature.
     */
    private final ConfigId id;
    private final String name;
    private final ViewType type;
    private final Integer configRegister;
    private final boolean inverted;
}
