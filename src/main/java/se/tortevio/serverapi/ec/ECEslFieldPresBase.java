package se.tortevio.serverapi.ec;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Remote form of a field presentation. Equal by value.
 */
@Getter
@EqualsAndHashCode
@AllArgsConstructor
public abstract class ECEslFieldPresBase {

    /** The field that owns the presentation. */
    private final ConfigId fieldId;
}
