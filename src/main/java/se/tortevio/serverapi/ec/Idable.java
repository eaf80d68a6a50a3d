package se.tortevio.serverapi.ec;

/**
 * A configuration object with an id.
 */
public interface Idable extends FixedIdable {
}
