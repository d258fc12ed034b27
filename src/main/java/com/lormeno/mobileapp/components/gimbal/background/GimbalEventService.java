/*
 * Runs as a started, unbound Android service that listens for Gimbal place visits and
 * communications. onCreate builds two listeners and registers them on the CommunicationManager and
 * PlaceManager singletons. onStartCommand then turns both managers on, and onDestroy turns them
 * off and removes the listeners. Visit starts and ends each show a short toast built from
 * GimbalVisitData. Communications from visits or pushes go through processCommunications, which
 * posts one SmartNotification per communication.
 */
package com.lormeno.mobileapp.components.gimbal.background;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.gimbal.android.Communication;
import com.gimbal.android.CommunicationListener;
import com.gimbal.android.CommunicationManager;
import com.gimbal.android.PlaceEventListener;
import com.gimbal.android.PlaceManager;
import com.gimbal.android.Push;
import com.gimbal.android.Visit;
import com.lormeno.mobileapp.components.SmartNotification;
import com.lormeno.mobileapp.components.gimbal.data.GimbalCommData;
import com.lormeno.mobileapp.components.gimbal.data.GimbalVisitData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.Collection;

/***
 * Background service to collect Gimbal events like "Visit-Start" and "Visit-End" arrival and 
 * departure "Places" events and "Visit-Comm" Gimbal notifications.
 * 
 *
 */
public class GimbalEventService extends Service {

    /**
     * Both managers are singletons. These fields keep them so onDestroy undoes the same
     * registrations that onCreate made.
     */
    private CommunicationManager mCommunicationMgr;
    private PlaceManager mPlaceMgr;
    /**
     * Listeners are kept in fields because removeListener in onDestroy needs the same instances
     * that were added.
     */
    private CommunicationListener cListener;
    private PlaceEventListener pListener;

    @Override
    public void onCreate() {
    	DebugLog.d();

        super.onCreate();
        
    	cListener = new CommunicationListener() {
			@Override
			public Collection<Communication> presentNotificationForCommunications(
					Collection<Communication> communications, Visit visit) {
				// The push flag is false here because these communications arrive with a place
				// visit.
				processCommunications(communications, false);
				return null;
			}
			
			@Override
			public Collection<Communication> presentNotificationForCommunications(
					Collection<Communication> communications, Push push) {
				// The push flag is true here because these communications arrive by Gimbal push.
				processCommunications(communications, true);
				return null;
			}
		};
		// The manager is a shared singleton; the listener added here stays registered on it until
		// onDestroy removes it.
		mCommunicationMgr = CommunicationManager.getInstance();
		mCommunicationMgr.addListener(cListener);
		
    	pListener = new PlaceEventListener() {
			@Override
			public void onVisitStart(Visit visit) {
				GimbalVisitData d = new GimbalVisitData(visit);
				// The toast uses the service as its context, so it can appear without any activity
				// in front.
				Toast.makeText(GimbalEventService.this, d.getLogMsg("Visit-Start") , Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onVisitEnd(Visit visit) {
				GimbalVisitData d = new GimbalVisitData(visit);
				Toast.makeText(GimbalEventService.this, d.getLogMsg("Visit-End") , Toast.LENGTH_SHORT).show();
			}
		};
		mPlaceMgr = PlaceManager.getInstance();
		mPlaceMgr.addListener(pListener);
    }

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Called on every startService, including the one from GimbalBootReceiver after boot.
		mCommunicationMgr.startReceivingCommunications();
		mPlaceMgr.startMonitoring();
		// START_STICKY asks Android to recreate the service after it is killed, so monitoring
		// resumes without another explicit start.
		return (START_STICKY);
	}
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    @Override
	public void onDestroy() {
    	DebugLog.d();

    	// Stops what onStartCommand started and removes the listeners added in onCreate from
    	// the singletons.
    	mCommunicationMgr.stopReceivingCommunications();
		mPlaceMgr.stopMonitoring();
		mCommunicationMgr.removeListener(cListener);
		mPlaceMgr.removeListener(pListener);
		
		super.onDestroy();
	}

    // ---------------------------------------------------------------------------------------------
    // Process the communications.
    // ---------------------------------------------------------------------------------------------
    private void processCommunications(Collection<Communication> comms, boolean push) {
		// A null collection is skipped, so no notification is posted.
		if (comms != null) {
			// One SmartNotification is created per call and shared by every communication in the
			// batch.
			SmartNotification  sn = new SmartNotification(this);
			for (Communication c: comms) {
				@SuppressWarnings("unused")
				GimbalCommData commData = new GimbalCommData(c, push);
				// Each communication gives one notification from its title, description and URL.
				sn.sendNotification(c.getTitle(), c.getDescription(), c.getURL());
			}
		}
	}
}
