/*
 * Single no-argument callback, dialogClosed, that implementers supply to be notified.
 */
package com.lormeno.mobileapp.modules.howifeel.extras;

public interface MyDialogCallback {
    public void dialogClosed();
}
