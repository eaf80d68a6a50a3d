/*
 * Lets an object produce its remote counterpart of type T.
 */
package se.tortevio.eslconfig.configpojo;

public interface Remotable<T> {

	public T getRemoteObject();
}
