package se.tortevio.eslconfig.factories;

import java.util.List;
import java.util.Map;

/**
 *
 * This is a simple factory introduced  to allow dependency injection in the
 * Global parameter functionality.
 *
 *
 */
public interface GlobalParameterFactory {

	/**
	 * Returns a list of all  Global Parameters
	 * @return
	 */
	public List<String> getGlobalParameterNames();

	/**
	 * Returns a map of all  global parameters and their respective values.
	 * @return
	 */
	public Map<String, String> getGlobalParameterMap();

}
