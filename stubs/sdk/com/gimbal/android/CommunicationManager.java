// Stand-in for the Gimbal beacon SDK's CommunicationManager: receiving state and listeners.
package com.gimbal.android;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes communications to its listeners while receiving. They come in through the deliver
 * methods (from whoever plays the server).
 */
public final class CommunicationManager {

    private static final CommunicationManager sInstance = new CommunicationManager();

    private final List<CommunicationListener> mListeners = new CopyOnWriteArrayList<CommunicationListener>();
    private volatile boolean mReceiving;

    private CommunicationManager() {
    }

    public static CommunicationManager getInstance() {
        return sInstance;
    }

    public void addListener(CommunicationListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(CommunicationListener listener) {
        mListeners.remove(listener);
    }

    public void startReceivingCommunications() {
        mReceiving = true;
    }

    public void stopReceivingCommunications() {
        mReceiving = false;
    }

    public boolean isReceivingCommunications() {
        return mReceiving;
    }

    /**
     * Communications of a visit.
     * @return those the listeners want shown as notifications
     */
    public List<Communication> deliverCommunications(Collection<Communication> communications, Visit visit) {
        List<Communication> shown = new ArrayList<Communication>();
        if (mReceiving) {
            for (CommunicationListener listener : mListeners) {
                addAll(shown, listener.presentNotificationForCommunications(communications, visit));
            }
        }
        return shown;
    }

    /**
     * Communications of a push.
     * @return those the listeners want shown as notifications
     */
    public List<Communication> deliverCommunications(Collection<Communication> communications, Push push) {
        List<Communication> shown = new ArrayList<Communication>();
        if (mReceiving) {
            for (CommunicationListener listener : mListeners) {
                addAll(shown, listener.presentNotificationForCommunications(communications, push));
            }
        }
        return shown;
    }

    private static void addAll(List<Communication> shown, Collection<Communication> toShow) {
        if (toShow != null) {
            shown.addAll(toShow);
        }
    }
}
