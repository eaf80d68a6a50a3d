package se.tortevio.serverapi.ec;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Remote form of an ESL product.
 */
@Getter
@AllArgsConstructor
public class ECEslProductEntry {

    /**
     * No equals override, so entries compare by identity.
     */
    private final ConfigId id;
    private final String name;
}
