/*
 * Serializable value for one conversion argument, holding a literal text argument, a multi-item
 * property reference, or both, in final fields. Jackson builds it through the annotated
 * constructor, and getValue picks which of the two to use.
 */
package se.tortevio.eslconfig.configpojo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Getter;
import lombok.ToString;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.serverapi.ec.EslMultiItemProperty;

@ToString
public class ESLConversionArgument implements Serializable {

    private static final Logger log = LogManager.getLogger(ESLConversionArgument.class);

    private static final long serialVersionUID = 1L;

    @Getter
    private final String argument;

    @Getter
    private final EslMultiItemProperty itempropertyId;

    @JsonCreator
    public ESLConversionArgument(@JsonProperty("argument") String argument,
            @JsonProperty("itempropertyId") EslMultiItemProperty itempropertyId) {
        this.argument = argument;
        this.itempropertyId = itempropertyId;
    }

    @JsonIgnore
    public Object getValue() {
        // A non-null text wins even when a property is also set, and an empty string counts as
        // set. Only when both are null does it log and throw IllegalStateException.
        if (argument != null) {
            return argument;
        } else if (itempropertyId != null) {
            return itempropertyId;
        }
        log.error("L65050 : Internal error, both arguments null");
        throw new IllegalStateException("Internal error, both arguments null");
    }
}
