package se.tortevio.pricerlabel.service;

import java.util.HashMap;
import java.util.Map;

import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.basesupport.pojo.transmission.TransmissionPriority;

/**
 * Stand-in for the server's flash keep-alive service: keeps the registry of flashing labels in
 * memory. There are no labels here, so it sends no broadcasts.
 */
public class InMemoryFlashLedKeepAliveService implements FlashLedKeepAliveService {

	/** Registered label ids, each with whether it is pending removal (it flashes once more first). */
	private final Map<ValidESLBarcode, Boolean> pendingRemoval = new HashMap<>();

	@Override
	public synchronized boolean register(ValidESLBarcode eslId, long standbyTimerInMilliSec,
			TransmissionPriority priority, PLRequestWaiterer plRequestWaiterer, boolean enforceFlashNow) {
		if (Boolean.TRUE.equals(pendingRemoval.get(eslId))) {
			return false;
		}
		pendingRemoval.put(eslId, false);
		return true;
	}

	@Override
	public synchronized boolean unregister(ValidESLBarcode eslId, boolean enforceRemoval,
			TransmissionPriority priority, PLRequestWaiterer plRequestWaiterer) {
		if (!pendingRemoval.containsKey(eslId)) {
			return false;
		}
		if (enforceRemoval) {
			pendingRemoval.remove(eslId);
		} else {
			pendingRemoval.put(eslId, true);
		}
		return true;
	}

	@Override
	public synchronized boolean contains(ValidESLBarcode eslId) {
		return pendingRemoval.containsKey(eslId);
	}

	@Override
	public synchronized boolean containsNotPendingRemoval(ValidESLBarcode eslId) {
		return Boolean.FALSE.equals(pendingRemoval.get(eslId));
	}

	/** Labels pending removal have had their last flash: they leave the registry. */
	@Override
	public synchronized void sendBroadcast() {
		pendingRemoval.values().removeIf(pending -> pending);
	}

	@Override
	public synchronized void cleanRegistry() {
		pendingRemoval.clear();
	}

	@Override
	public void keepAliveSetupAck(ValidESLBarcode eslId) {
	}
}
