package se.tortevio.serverapi.ec;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import se.tortevio.serverapi.enums.FieldPresentationType;

/**
 * Remote form of a field of a view. Equal by value.
 */
@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class ECEslFieldEntry {

    private final ConfigId id;
    private final ConfigId view;
    private final FieldPresentationType presentationType;
    /**
     * Part of value equality, so entries that differ only in linkOrder are unequal.
     */
    private final int linkOrder;
}
