package se.tortevio.serverapi.ec;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Id of a configuration object. An id above zero means the object is stored on the server.
 * <p>
 * Equal by id. As JSON it is the bean {@code {"id":n}}; as a map key and a query parameter it is
 * written with {@link #toString()}, the plain decimal id.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
public class ConfigId implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Zero, the value left by the no-args constructor, and negative ids mark objects not yet
     * stored on the server.
     */
    private int id;

    @Override
    public String toString() {
        return Integer.toString(id);
    }
}
