package com.lormeno.mobileapp.global;

/**
* Developer options.
 *
* WARNING: Handle with care.
 */	
public class DevOptions
{
    /**
     * Compile-time constants. Code guarded by a false value is compiled out, so flipping one
     * changes release behaviour.
     */
    public final static boolean UNREGISTER_CELLFORCE_ON_GIMBAL_DISABLED	= false;
	
    public final static String TEST_GIMBAL_APIKEY 			= "YOUR_GIMBAL_API_KEY";
    public final static boolean GIMBAL_DEBUG_MODE 			= false;
    public final static boolean GIMBAL_DEBUG_DUPLICATE_PUSH 	= false;

    public final static boolean TEST_GIMBAL_PUSH 				= false;

    // test only
    public final static String TEST_GCM_SENDER_ID 			= "YOUR_GCM_SENDER_ID";

    /**
     * Both flags surface raw server responses in dialogs. Keep them false outside testing.
     */
    public final static boolean SHOW_CELLFORCE_RESPONSE_DIALOG 			= false; // show the Cellforce response in a dialog?
    public final static boolean CELLFORCE_ALERT_REQUEST_RESPONSES 		= false; // show API request response in AlertDialogs
}
