package se.tortevio.serverapi.ec;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Remote form of an ESL type. The product id is null when the type has no product, and
 * supportsPreloading is null when the driver decides.
 */
@Getter
@AllArgsConstructor
public class ECEslTypeEntry {

    private final ConfigId id;
    private final int eslTypeId;
    private final ConfigId productID;
    /**
     * Boxed, so null can mean the driver decides. Unboxing it directly throws.
     */
    private final Boolean supportsPreloading;
}
