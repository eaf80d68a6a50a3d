/*
 * Declares a single operation that records a server alert and returns a Long.
 */
package se.tortevio.eslalert;

import se.tortevio.jpa.entity.alert.ServerAlert;

public interface EslAlertService {
	Long addOnlyAlert(final ServerAlert serverAlert);

}
