package se.tortevio.pricerlabel.service;

import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.basesupport.pojo.transmission.TransmissionPriority;

/*
 * @desc registering flash led on a esl and keep sending flash led broadcast in order to make the esl light continue to
 * flash. 
 */
public interface FlashLedKeepAliveService {
 
 /*
  * @desc add esl id to a registry so that flash led broadcast is sent in order to keep keeping the esl light flashing.
  * @param the esl client id that is added to the registry.
  * @param the time that the esl should flash
  * @param the priority to queue the flash broadcasts
  * @param the PLRequestWaiterer, used to add waits for next id to release the roam at head of queue method
  * @param force bool to tell if flash should ignore time stamp validity between flashes
  * @return boolean is false if ESL is pending removal and true in any other case
  */
 public boolean register(final ValidESLBarcode eslId, final long standbyTimerInMilliSec,
                         final TransmissionPriority priority, final PLRequestWaiterer plRequestWaiterer,
                         final boolean enforceFlashNow);

 /**
  * Removes esl from the registry and if force == false esl should first flash before being removed
  * @param the esl client id that should be removed.
  * @param true if flashing should be done before removing id from registry
  * @param the priority to queue the flash broadcasts
  * @param the PLRequestWaiterer, used to add waits for next id to release the roam at head of queue method
  * @return true after flashing done or id removed.
  */
 public boolean unregister(final ValidESLBarcode eslId, final boolean enforceRemoval,
                           final TransmissionPriority priority, final PLRequestWaiterer plRequestWaiterer);

 /**
  * 
  * @return true if the client id exist in the registry, otherwise false.
  */
 public boolean contains(final ValidESLBarcode eslId);

 /**
  * Check if id is added in registry and not pending removal
  * 
  * @return true if registered, otherwise false.
  */
 public boolean containsNotPendingRemoval(final ValidESLBarcode eslId);

 /**
  * Method checks currentTime against the timerStandby for every esl id. If currentTime is larger than a esl
  * timerStandby. Start flash light on that esl id and calculate a new timerStandby. Timer standby is = current time +
  * (standby time - margin). After that. Check all ids for if they have timerStandby equaling the new set timerStandby
  * for current esl id and by so take advantage of the already existing broadcast. If there are more than 20
  * (RetentionESL.getMaxEslFlashRequests) esl light flashes to be fired at this point. Send multiple broadcasts after
  * each other to match a number of 20 or less esl ids for every broadcast sent. After that, recalculate every esl ids
  * timerStandby according to, current time + (standby time - margin).
  */
 public void sendBroadcast();

 /**
  * Removes all attached clients. This should be used when server is connecting again Eg, active esl ids are removed and
  * should be renewed after this method is called.
  */
 public void cleanRegistry();

 /**
  * Sets the latest acknowledgment timestamp for a device
  * 
  * @param eslId
  */
 public void keepAliveSetupAck(ValidESLBarcode eslId);

}
