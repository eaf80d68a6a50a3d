package se.tortevio.serverapi.ec;

/**
 * An object identified by a {@link ConfigId}.
 */
public interface FixedIdable {

    /**
     * Idable adds no members, so implementers need only this method.
     */
    ConfigId getId();
}
