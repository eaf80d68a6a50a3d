package se.tortevio.basesupport.pojo.error;

/**
 * Unchecked failure raised when a model has no view of the requested kind.
 */
public class ViewDoesNotExistExcpetion extends PricerRuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Takes a message only. It can also be caught as PricerRuntimeException.
	 */
	public ViewDoesNotExistExcpetion(String message) {
		super(message);
	}
}
