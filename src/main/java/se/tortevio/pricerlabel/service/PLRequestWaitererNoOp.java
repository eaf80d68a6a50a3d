/*
 * Waiter that ignores added waits and always reports no queue-head roaming.
 */
package se.tortevio.pricerlabel.service;

public class PLRequestWaitererNoOp implements PLRequestWaiterer{
  @Override
  public void addWaitForNextId(Long id) {
    
  }

  @Override
  public boolean roamAtHeadOfQueue() {
    return false;
  }
}
