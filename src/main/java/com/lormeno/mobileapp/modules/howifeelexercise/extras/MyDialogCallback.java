package com.lormeno.mobileapp.modules.howifeelexercise.extras;

/**
 * Intended to let a dialog event callback into the calling component.
 */
public interface MyDialogCallback {
  /**
   * Passes an event to the listener.
   */
  public abstract void dialogClosed();
}
