package se.tortevio.pricerlabel.service;

/**
 * Lets a flash-LED keep-alive caller wait on a station id so its thread stays at the head of the
 * transmission queue.
 */
public interface PLRequestWaiterer {

  /**
   * When an end node is a repeater, it is registered as a station. But then, the deescalator will pass this station to the PendingMessageService
   * since it doesn't have any ESL to send a message to(go through threads host is considered to be the repeater, not the end ESL).
   * This, nullifies the idea with a transmission queue of  broadcasts to ensure no time is stolen by asynch messages(in that case flashLEDs pushed in the dePriorityQueue
   * and then pushed back to dePriorityQueue since no station = dispose message).
   * This methods allows the PendingMessageService to tell the MasterThread that a request to this station will be made
   * and the proper wait to ensure no timeframe is lost will be kicked in(roam at the head of the queue)
   * @param id the station id that will be used
   */
  void addWaitForNextId(Long id);

  /**
   * This method is a wrapper to our threads in order to allow them to always roam at the head of the queue.
   * This is done by either trusting a registry (async) that informs us every time there is a new store task for a repeater or when we have a heartbeat (sync).
   * In both scenarios, we know that we will roam the queue with a plRequestMessage so idling in the queue is prohibited
   * @return true if we had threads to retrieve from the data structure or false when we are too slow-paced to provide sufficient data(e.g only have 10 pcs in add request)
   *
   */
  boolean roamAtHeadOfQueue();

}
