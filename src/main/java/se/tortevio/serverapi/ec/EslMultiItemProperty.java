package se.tortevio.serverapi.ec;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId;

/**
 * Reference to the item property that supplies a value. Equal by value.
 */
@Data
@NoArgsConstructor
public class EslMultiItemProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Part of the generated equals and hashCode, so changing it while the object is in a hash set
     * loses it there.
     */
    private ItemPropertyId itemPropertyId;
}
