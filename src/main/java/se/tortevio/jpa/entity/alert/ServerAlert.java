package se.tortevio.jpa.entity.alert;

import lombok.Getter;
import se.tortevio.serverapi.enums.AlertName;
import se.tortevio.serverapi.enums.AlertSeverity;

/**
 * An alert raised towards the server; the message is given as a key and its arguments.
 */
@Getter
public class ServerAlert {

	private final AlertSeverity severity;
	private final AlertName name;
	private final boolean active;
	private final String messageKey;
	private final Object[] messageArgs;

	public ServerAlert(AlertSeverity severity, AlertName name, boolean active, String messageKey,
			Object[] messageArgs) {
		this.severity = severity;
		this.name = name;
		this.active = active;
		this.messageKey = messageKey;
		// The array is kept as passed, not copied, so later changes by the caller show through the
		// getter.
		this.messageArgs = messageArgs;
	}
}
