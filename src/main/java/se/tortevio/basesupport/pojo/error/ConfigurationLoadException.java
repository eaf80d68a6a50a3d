package se.tortevio.basesupport.pojo.error;

/**
 * Unchecked failure while preparing a loaded configuration.
 */
public class ConfigurationLoadException extends PricerRuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Takes a message only, so no cause is kept.
	 */
	public ConfigurationLoadException(String message) {
		super(message);
	}
}
