package com.lormeno.mobileapp.global;

import android.support.v4.app.FragmentTransaction;

/*
	 If you want to centralize and store in one location constant values in your application that requires modification when you make a new app, 
	 then you should put them in this class, named AppConstants. 
	 These should be readily modifiable. 
	 Otherwise, you should put the relevant constants in the specific classes where they are used.
*/
public final class AppConstants
{
    public static final boolean DEBUG_TRACE = false; // set to true for debug trace purposes

    //values for shared prefs
    public static final String TRUE 		= "true";

	public static final String ANALYTICS_SOURCELIST_VIEW 	= "ItemSelectListView";
	public static final String ANALYTICS_LIST_VIEW 			= "ListView";
	public static final String ANALYTICS_DETAIL_VIEW 		= "DetailView";
	public static final String ANALYTICS_EMPTY_VIEW 		= "EmptyView";
	public static final String ANALYTICS_PHOTOCAPTURE_VIEW 	= "PhotoCaptureView";
	public static final String ANALYTICS_INPUT_VIEW 		= "InputView";

	public static final String PACKAGE_ID 					= "PackageId";

	/**
	 * These are set at runtime, not fixed here. They stay 0 until something assigns them, so read
	 * them only after that has happened.
	 */
	public static int USABLE_WIDTH;
	public static int USABLE_HEIGHT;
	
	/**
	 * Width-to-height proportion used as the dividing point between devices. For example, a
	 * 1920x1080 screen gives about 1.78, which is above it.
	 */
	public static final double DEVICE_ASPECT_RATIO_MEDIAN 	= 1.56;
	
	// in milliseconds
	public static final long MILLISECONDS_IN_A_SECOND 		= 1000;

	/**
	 * Pixel sizes filled in at runtime. 0 means not yet computed.
	 */
	public static int imageMediumSize = 0;
	public static int imageThumbnailSize = 0;

	// The LoaderID class used to centralize and store the loader id values used in the application.
	public static final class LoaderID
	{
        public static final int LOADER_MSGLIST = 1001;
        public static final int LOADER_LISTDATA = 1002;
        public static final int LOADER_FOLDERS = 1003;
        public static final int LOADER_USIL = 1004;
        public static final int LOADER_EUGL = 1005;
        public static final int LOADER_BOOKMARKS = 1006;
    }

	// Device reboot related options.
	public static final class RebootOptions
	{
        public final static boolean START_DCM_SYNC_SERVER = false;
    }

	// Used when auto-rotate option in settings is enable/disabled to set app auto-rotate/fixed screen orientation.
	public static final class UIOptions
	{
        public static final boolean ENABLE_AUTO_ROTATE_SETTINGS = false;
        public static final boolean DEFAULT_ROTATION_SETTING	= false; // will set app is auto-rotate or fixed screen orientation on default load.
        /**
         * Every fragment transaction that reads this value gets a fade. Changing it changes the
         * animation app-wide.
         */
        public static final int APP_FRAGMENT_TRANSACTION_STYLE	= FragmentTransaction.TRANSIT_FRAGMENT_FADE;
	}

	public static final class FragmentIds
	{
        public static final String INSTRUCTIONAL_FRAGMENT_ID	= "InstructionalFragment";
	}

	// A class used for centralizing the keys used to store information in your apps shared preferences.
	public static final class SharedPrefs
	{
        public static final String APP_SHARED_PREFS = "com.lormeno.app_shared_prefs";
        public static final String REGISTRATION_PREF = "RegistrationPrefs";
        public static final String MUG = "MUG"; //MUG = Mobile User Group
        public static final String MDG = "MDG"; //MDG = Mobile Device Group

		/**
		 * String.format template. The %s takes an identifier, so each instructional view gets its
		 * own completed flag, e.g. "instructional_view_completed_X".
		 */
		public static final String INSTRUCTIONAL_VIEW_FORMAT = "instructional_view_completed_%s";
        public static final String INSTRUCTIONAL_APPBLOCK = "instructional_appblock_completed";

	}

	public static final class Messages 
	{
	    public final static String OK = "ok";
	    public final static String ERROR = "error";	    
	}

    /**
	 * app storage config related constants
	*/
	public static String HttpCacheFile						= "mobilesmith_http_cache";
	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes. The field is not final, so it can be changed before the
	 * cache is created.
	 */
	public static long HttpCacheSize 						= 10 * 1024 * 1024; // 10 MiB

	// device memory thresholds in bytes
	public static final long AVG_MEMORY_DEVICE 				= 520000000; 
	public static final long LOW_MEMORY_DEVICE 				= 300000000;
	
	// decrypt key
	public static String DECRYPT_SEED						= "YOUR_DECRYPT_SEED";

}
