// Stand-in for the Gimbal beacon SDK's CommunicationListener.
package com.gimbal.android;

import java.util.Collection;
import java.util.List;

/**
 * Decides which communications get a notification (those returned) and hears of clicks on them.
 */
public abstract class CommunicationListener {

    public Collection<Communication> presentNotificationForCommunications(Collection<Communication> communications,
            Visit visit) {
        return communications;
    }

    public Collection<Communication> presentNotificationForCommunications(Collection<Communication> communications,
            Push push) {
        return communications;
    }

    public void onNotificationClicked(List<Communication> communications) {
    }
}
