/*
 * Callback contract between the Gimbal wrappers and the app. GimbalManager and GimbalBeaconManager
 * call these methods with SDK objects already converted into the app's own data classes. The calls
 * cover enable and disable, communications, pushes, place visits and sightings.
 */
package com.lormeno.mobileapp.components.gimbal;

import com.lormeno.mobileapp.components.gimbal.data.GimbalCommData;
import com.lormeno.mobileapp.components.gimbal.data.GimbalSightingData;
import com.lormeno.mobileapp.components.gimbal.data.GimbalVisitData;

public interface GimbalInterface {
	public void onGimbalEnabled ();
	public void onGimbalDisabled ();
	public void onVisitComm (GimbalCommData commData);
	public void onGimbalPush (GimbalCommData commData);
	public void onPlaceVisitEnd (GimbalVisitData visitData);
	public void onPlaceVisitStart (GimbalVisitData visitData);
	public void onPlaceSighting (GimbalSightingData sightingData, GimbalVisitData visitData);
	public void onBeaconSighting (GimbalSightingData sightingData);
}
