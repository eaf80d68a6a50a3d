package se.tortevio.eslconfig.factories;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the server's global parameter service: holds the parameters in a map that the
 * caller fills.
 */
public class InMemoryGlobalParameterFactory implements GlobalParameterFactory {

	private final Map<String, String> parameters = new LinkedHashMap<>();

	public InMemoryGlobalParameterFactory put(String name, String value) {
		parameters.put(name, value);
		return this;
	}

	@Override
	public List<String> getGlobalParameterNames() {
		return new ArrayList<>(parameters.keySet());
	}

	@Override
	public Map<String, String> getGlobalParameterMap() {
		return parameters;
	}
}
