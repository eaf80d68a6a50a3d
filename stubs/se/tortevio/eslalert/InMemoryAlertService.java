package se.tortevio.eslalert;

import java.util.ArrayList;
import java.util.List;

import se.tortevio.jpa.entity.alert.ServerAlert;

/**
 * Stand-in for the server's alert service: keeps the alerts it is given, so a caller can see them.
 */
public class InMemoryAlertService implements EslAlertService {

	private final List<ServerAlert> alerts = new ArrayList<>();

	@Override
	public Long addOnlyAlert(ServerAlert serverAlert) {
		alerts.add(serverAlert);
		return (long) alerts.size();
	}

	public List<ServerAlert> getAlerts() {
		return alerts;
	}
}
