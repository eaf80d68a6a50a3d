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

	/** Label id to its standby timer; a label pending removal stays until it has flashed once more. */
	private final Map<ValidESLBarcode, Long> standbyTimers = new HashMap<>();
	private final Map<ValidESLBarcode, Boolean> pendingRemoval = new HashMap<>();

	@Override
	public synchronized boolean register(ValidESLBarcode eslId, long standbyTimerInMilliSec,
			TransmissionPriority priority, PLRequestWaiterer plRequestWaiterer, boolean enforceFlashNow) {
		if (Boolean.TRUE.equals(pendingRemoval.get(eslId))) {
			return false;
		}
		standbyTimers.put(eslId, standbyTimerInMilliSec);
		pendingRemoval.put(eslId, false);
		return true;
	}

	@Override
	public synchronized boolean unregister(ValidESLBarcode eslId, boolean enforceRemoval,
			TransmissionPriority priority, PLRequestWaiterer plRequestWaiterer) {
		if (!standbyTimers.containsKey(eslId)) {
			return false;
		}
		if (enforceRemoval) {
			standbyTimers.remove(eslId);
			pendingRemoval.remove(eslId);
		} else {
			pendingRemoval.put(eslId, true);
		}
		return true;
	}

	@Override
	public synchronized boolean contains(ValidESLBarcode eslId) {
		return standbyTimers.containsKey(eslId);
	}

	@Override
	public synchronized boolean containsNotPendingRemoval(ValidESLBarcode eslId) {
		return Boolean.FALSE.equals(pendingRemoval.get(eslId));
	}

	/** Labels pending removal have had their last flash: they leave the registry. */
	@Override
	public synchronized void sendBroadcast() {
		pendingRemoval.entrySet().removeIf(e -> {
			if (e.getValue()) {
				standbyTimers.remove(e.getKey());
			}
			return e.getValue();
		});
	}

	@Override
	public synchronized void cleanRegistry() {
		standbyTimers.clear();
		pendingRemoval.clear();
	}

	@Override
	public void keepAliveSetupAck(ValidESLBarcode eslId) {
	}
}
