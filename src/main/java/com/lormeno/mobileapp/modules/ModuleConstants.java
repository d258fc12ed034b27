/*
 * Holds static lookup tables that turn module-name strings into fully qualified class names and
 * launch metadata, plus shared string keys. MCDModuleTypes defines the names and MODULE_MAP, and
 * DCMTypes maps DCM type strings to flex and custom-native classes. When ModuleConstants is
 * initialized, MAP_MODULE_TYPE_TO_CLASS reads both nested maps to build a ModuleInfo for each name
 * it lists. Reading those maps runs their static blocks first, so they are filled before they are
 * used. MAP_MODULE_PERMISSIONS and ALWAYS_RELOAD_MODULES key further per-module data by the same
 * strings.
 */
package com.lormeno.mobileapp.modules;

import android.Manifest;

import com.lormeno.mobileapp.modules.ModuleUtilities.ModuleInfo;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Constant definitions for the module launcher.
 */

public final class ModuleConstants
{
    /**
     * Private constructor: the class carries only static members and cannot be instantiated from
     * outside.
     */
    private ModuleConstants(){}


//***************************** MODULE INFORMATION ******************************//


    /**
     * This class describes the module package as well as the names of the different modules.
     */
    public static class MCDModuleTypes
    {
        /**
         * Built from this class's own package plus a dot, "com.lormeno.mobileapp.modules.", so
         * appending "lists.rssfeed.RssFeedModule" gives
         * "com.lormeno.mobileapp.modules.lists.rssfeed.RssFeedModule"; moving this class changes
         * every class name built from it.
         */
        public static final String MODULE_PACKAGE = ModuleConstants.class.getPackage().getName() + ".";

         /**
          * The string values, not the constant names, are the keys used by the maps below, and the
          * two need not match: CHECKIN_MODULE is "SMQRViewController", and CUSTOM_MODULE maps to
          * the hs.HomeScreenModule class.
          */
         public static final String LIST_CONTENT_MODULE = "ListContent";
         public static final String USER_SELECTED_ITEM_LIST_MODULE = "UserSelectedItemList";

         public static final String BOOKMARKS_MODULE = "Bookmarks";
         public static final String END_USER_GENERATED_LIST_MODULE = "EndUserList";
         public static final String LOCATIONS_LIST_MODULE = "LocationsList";
         public static final String PHOTO_GALLERY_LIST_MODULE = "PhotoGalleryListModule";
         public static final String RSS_MODULE = "RSS";
         public static final String YOUTUBE_MODULE = "YouTube";

          // Advanced modules
         public static final String ACTION_CALL_MODULE = "ActionCall";
         public static final String ACTION_EMAIL_MODULE = "ActionEmail";
         public static final String ACTION_MAP_MODULE = "ActionMap";
         public static final String USER_AUTHENTICATION_MODULE = "UserAuthentication";
         public static final String CALC_BORROWING_MODULE = "CalcBorrowingCapacity";
         public static final String CHECKIN_MODULE = "SMQRViewController";
         public static final String CUSTOM_PAGE_MODULE = "CustomPage";
         public static final String CUSTOM_TEXT_MODULE = "CustomText";
         public static final String FORM_SUBMIT_MODULE = "EmailSubmitForm";
         public static final String GIMBAL_MGR = "GimbalMgr";
         public static final String CUSTOM_MODULE = "CustomModule";
         public static final String HOW_I_FEEL_MODULE = "HIFViewController";
         public static final String MENU_LIST_MODULE = "MenuList";
         public static final String REGISTRATION_MODULE = "Registration";
         public static final String CALC_REPAYMENT_MODULE = "CalcRepayment";
         public static final String HOW_I_FEEL_MODULE_EXERCISE_MODULE = "HIFViewControllerHCHC";
         public static final String SETTINGS_MODULE = "Settings";
         public static final String CALC_STAMP_DUTY_MODULE = "CalcStampDuty";
         public static final String WEB_APPLET_MODULE = "Applet";
         public static final String CUSTOM_NATIVE_MODULE = "CustomNative";
         public static final String INSTRUCTIONAL_MODULE = "InstructionalModule";

         public static final String REST_PAGE = "RESTPage";
         public static final String REST_INPUT_PAGE = "RESTInputPage";

         // Flex modules
         public static final String FLEX_MODULE = "FlexModule";
         public static final String FLEX_MODULE_LOCATION_LIST = "FlexModuleLocationsList";
         public static final String FLEX_MODULE_AUGMENTED_REALITY = "FlexModuleAugmentedReality";

        /**
         * Maps a module name to a fully qualified class name; it is frozen in the static block, so
         * callers can read entries but not add them.
         */
        public static final Map<String, String> MODULE_MAP;
        static
        {
            // A name with no entry here, such as INSTRUCTIONAL_MODULE or REST_PAGE, yields null
            // from get.
            Map<String, String> modules = new HashMap<String, String>();

            // advanced modules
            modules.put(ACTION_CALL_MODULE,          MODULE_PACKAGE + "activitylauncher.activities.ActionCallModule");
            modules.put(ACTION_EMAIL_MODULE,         MODULE_PACKAGE + "activitylauncher.activities.ActionEmailModule");
            modules.put(ACTION_MAP_MODULE,           MODULE_PACKAGE + "activitylauncher.activities.ActionMapModule");
            modules.put(BOOKMARKS_MODULE,            MODULE_PACKAGE + "lists.bookmarks.BookmarksModule");
            modules.put(CALC_BORROWING_MODULE,       MODULE_PACKAGE + "calculators.BorrowingCalculatorModule");
            modules.put(CALC_REPAYMENT_MODULE,       MODULE_PACKAGE + "calculators.RepaymentCalculatorModule");
            modules.put(CALC_STAMP_DUTY_MODULE,      MODULE_PACKAGE + "calculators.StampDutyCalculatorModule");
            modules.put(CUSTOM_MODULE,               MODULE_PACKAGE + "hs.HomeScreenModule");
            modules.put(CUSTOM_PAGE_MODULE,          MODULE_PACKAGE + "custompage.CustomPageModule");
            modules.put(CUSTOM_TEXT_MODULE,          MODULE_PACKAGE + "customtext.CustomTextModule");
            modules.put(CHECKIN_MODULE,              MODULE_PACKAGE + "checkin.CheckinModule");
            modules.put(END_USER_GENERATED_LIST_MODULE, MODULE_PACKAGE + "lists.eugl.EUGLModule");
            modules.put(FLEX_MODULE,                 MODULE_PACKAGE + "dcm.FlexModule");
            modules.put(FORM_SUBMIT_MODULE,          MODULE_PACKAGE + "form.FormSubmitModule");
            modules.put(GIMBAL_MGR,                  MODULE_PACKAGE + "settings.GimbalSettingsModule");
            modules.put(HOW_I_FEEL_MODULE,           MODULE_PACKAGE + "howifeel.HowIFeelModule");
            modules.put(HOW_I_FEEL_MODULE_EXERCISE_MODULE, MODULE_PACKAGE + "howifeelexercise.HowIFeelModule");
            modules.put(LIST_CONTENT_MODULE,         MODULE_PACKAGE + "lists.listcontent.ListContentModule");
            modules.put(LOCATIONS_LIST_MODULE,       MODULE_PACKAGE + "lists.locationlist.LocationListModule");
            modules.put(MENU_LIST_MODULE,            MODULE_PACKAGE + "lists.menulist.MenuListModule");
            modules.put(PHOTO_GALLERY_LIST_MODULE,   MODULE_PACKAGE + "lists.photogallery.PhotoGalleryModule");
            modules.put(RSS_MODULE,                  MODULE_PACKAGE + "lists.rssfeed.RssFeedModule");
            modules.put(REGISTRATION_MODULE,         MODULE_PACKAGE + "registration.RegistrationModule");
            modules.put(SETTINGS_MODULE,             MODULE_PACKAGE + "settings.SettingsModule");
            modules.put(USER_AUTHENTICATION_MODULE,  MODULE_PACKAGE + "authentication.AuthenticationModule");
            modules.put(USER_SELECTED_ITEM_LIST_MODULE, MODULE_PACKAGE + "lists.usil.USILModule");
            modules.put(WEB_APPLET_MODULE,           MODULE_PACKAGE + "webapplet.WebAppletModule");
            modules.put(YOUTUBE_MODULE,              MODULE_PACKAGE + "lists.socialmedia.YouTubeModule");

            // Only the read-only view is published: put on MODULE_MAP throws
            // UnsupportedOperationException, and no other reference to the backing HashMap is
            // kept.
            MODULE_MAP = Collections.unmodifiableMap(modules);
        }



    }

    /**
     * DCM types and the flex and custom native module classes they map to.
     */
    public static final class DCMTypes
    {
        /**
         * DCM type strings; DCM_TYPE_LOCATION_LIST has the same text, "LocationsList", as
         * MCDModuleTypes.LOCATIONS_LIST_MODULE, so the two would be one key if put in the same
         * map.
         */
        public static final String DCM_TYPE_LOCATION_LIST = "LocationsList";
        public static final String DCM_TYPE_STANDARD_LIST = "StandardList";
        public static final String DCM_TYPE_AUGMENTED_REALITY = "AugmentedReality";

        /**
         * FLEX_MODULE_MAP is keyed by DCM type, and the standard-list type has no entry, so get
         * returns null for it; CUSTOM_NATIVE_MODULE_MAP is keyed by the MCD module name instead.
         */
        public static final Map<String, String> FLEX_MODULE_MAP;
        public static final Map<String, String> CUSTOM_NATIVE_MODULE_MAP;
        static {
            Map<String, String> flexModules = new HashMap<String, String>();

            // Flex modules
            flexModules.put(DCM_TYPE_AUGMENTED_REALITY,  MCDModuleTypes.MODULE_PACKAGE + "dcm.FlexModuleAR");
            flexModules.put(DCM_TYPE_LOCATION_LIST,      MCDModuleTypes.MODULE_PACKAGE + "dcm.FlexModuleLL");

            FLEX_MODULE_MAP = Collections.unmodifiableMap(flexModules);

            Map<String, String> customNative = new HashMap<String, String>();

            // Custom Native module
            customNative.put(MCDModuleTypes.CUSTOM_NATIVE_MODULE,  MCDModuleTypes.MODULE_PACKAGE + "customnative.CustomNativeModule");

            // Both maps are wrapped read-only in the same way as MODULE_MAP.
            CUSTOM_NATIVE_MODULE_MAP = Collections.unmodifiableMap(customNative);
        }
    }

    /**
     * This Hash Map (a.k.a. Table) is used to map an 'ID' (the module name string) to information about the module (a ModuleUtilities.ModuleInfo object).
     */
    protected static final Map<String, ModuleInfo> MAP_MODULE_TYPE_TO_CLASS = new HashMap<String, ModuleInfo>()
    {
        {
            // Instance initializer of an anonymous HashMap subclass; it runs once, when
            // ModuleConstants is initialized, and in debug mode it logs the package prefix that
            // the class names are built from. The resulting map itself stays modifiable.
            if (DebugLog.isInDebugMode())
            {
                DebugLog.d("Setting up MAP_MODULE_TYPE_TO_CLASS table");
                DebugLog.d(MCDModuleTypes.MODULE_PACKAGE);
            }

            // Each entry pairs a module name with a ModuleInfo made from MODULE_MAP's class name
            // for that same name and a boolean flag; a name absent from MODULE_MAP would give a
            // ModuleInfo with a null class name.
            put(MCDModuleTypes.ACTION_CALL_MODULE,      new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.ACTION_CALL_MODULE), false));
            put(MCDModuleTypes.ACTION_EMAIL_MODULE,     new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.ACTION_EMAIL_MODULE), false));
            put(MCDModuleTypes.ACTION_MAP_MODULE,       new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.ACTION_MAP_MODULE), false));
            put(MCDModuleTypes.USER_AUTHENTICATION_MODULE, new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.USER_AUTHENTICATION_MODULE), false));

            /*******************************************************************
             * Advanced modules
             *******************************************************************/
            put(MCDModuleTypes.BOOKMARKS_MODULE,        new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.BOOKMARKS_MODULE), false));
            put(MCDModuleTypes.CALC_BORROWING_MODULE,   new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.CALC_BORROWING_MODULE), false));
            put(MCDModuleTypes.CHECKIN_MODULE,          new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.CHECKIN_MODULE), false));
            put(MCDModuleTypes.CUSTOM_PAGE_MODULE,      new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.CUSTOM_PAGE_MODULE), true));
            put(MCDModuleTypes.CUSTOM_TEXT_MODULE,      new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.CUSTOM_TEXT_MODULE), false));
            put(MCDModuleTypes.END_USER_GENERATED_LIST_MODULE,  new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.END_USER_GENERATED_LIST_MODULE), true));
            put(MCDModuleTypes.FLEX_MODULE,             new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.FLEX_MODULE), true));
            put(MCDModuleTypes.FORM_SUBMIT_MODULE,      new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.FORM_SUBMIT_MODULE), false));
            put(MCDModuleTypes.GIMBAL_MGR,              new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.GIMBAL_MGR), false));
            put(MCDModuleTypes.CUSTOM_MODULE,           new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.CUSTOM_MODULE), false));
            put(MCDModuleTypes.HOW_I_FEEL_MODULE,       new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.HOW_I_FEEL_MODULE), false));
            put(MCDModuleTypes.LIST_CONTENT_MODULE,     new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.LIST_CONTENT_MODULE), true));
            put(MCDModuleTypes.LOCATIONS_LIST_MODULE,   new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.LOCATIONS_LIST_MODULE), true));
            put(MCDModuleTypes.MENU_LIST_MODULE,        new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.MENU_LIST_MODULE), false));
            put(MCDModuleTypes.PHOTO_GALLERY_LIST_MODULE, new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.PHOTO_GALLERY_LIST_MODULE), true));
            put(MCDModuleTypes.REGISTRATION_MODULE,     new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.REGISTRATION_MODULE), true));
            put(MCDModuleTypes.CALC_REPAYMENT_MODULE,   new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.CALC_REPAYMENT_MODULE), false));
            put(MCDModuleTypes.RSS_MODULE,              new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.RSS_MODULE), true));
            put(MCDModuleTypes.HOW_I_FEEL_MODULE_EXERCISE_MODULE, new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.HOW_I_FEEL_MODULE_EXERCISE_MODULE), false));
            put(MCDModuleTypes.SETTINGS_MODULE,         new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.SETTINGS_MODULE), false));
            put(MCDModuleTypes.CALC_STAMP_DUTY_MODULE,  new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.CALC_STAMP_DUTY_MODULE), false));
            put(MCDModuleTypes.USER_SELECTED_ITEM_LIST_MODULE,  new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.USER_SELECTED_ITEM_LIST_MODULE), true));
            put(MCDModuleTypes.WEB_APPLET_MODULE,       new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.WEB_APPLET_MODULE), false));
            put(MCDModuleTypes.YOUTUBE_MODULE,       new ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.YOUTUBE_MODULE), true));

            /*******************************************************************
             * DCM modules
             *******************************************************************/
            put(MCDModuleTypes.FLEX_MODULE_AUGMENTED_REALITY,   new ModuleInfo(DCMTypes.FLEX_MODULE_MAP.get(DCMTypes.DCM_TYPE_AUGMENTED_REALITY), true));
            // DCM entries are keyed by MCD names but resolved through DCMTypes:
            // "FlexModuleLocationsList" looks up "LocationsList" in FLEX_MODULE_MAP and gets
            // "com.lormeno.mobileapp.modules.dcm.FlexModuleLL".
            put(MCDModuleTypes.FLEX_MODULE_LOCATION_LIST,       new ModuleInfo(DCMTypes.FLEX_MODULE_MAP.get(DCMTypes.DCM_TYPE_LOCATION_LIST), true));
            // The custom native entry uses CUSTOM_NATIVE_MODULE ("CustomNative") both as its key
            // here and as the lookup key in CUSTOM_NATIVE_MODULE_MAP.
            put(MCDModuleTypes.CUSTOM_NATIVE_MODULE,            new ModuleInfo(DCMTypes.CUSTOM_NATIVE_MODULE_MAP.get(MCDModuleTypes.CUSTOM_NATIVE_MODULE), true));
        }
    };

    /**
     * Class names of custom NPI classes.
     */
    public static final List<String> CUSTOM_NPI_CLASSES = new ArrayList<String>();

    /**
     * This HashMap is used to map a module to a list of permissions it needs to launch.
     */
    public static final HashMap<String, String[]> MAP_MODULE_PERMISSIONS = new HashMap<String, String[]>()
    {
        {
            // permission for ACTION_CALL
            put(MCDModuleTypes.ACTION_CALL_MODULE, new String[]{ android.Manifest.permission.CALL_PHONE });
            // A HashMap keeps one value per key, so the LocationsList entry ends up holding the
            // array from the later put; both arrays list the same two location permissions.
            put(MCDModuleTypes.LOCATIONS_LIST_MODULE, new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION });

            // permission for LOCATION_LIST
            put(MCDModuleTypes.LOCATIONS_LIST_MODULE, new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION });

            // permission for AR module
            put("AugmentedReality", new String[]{ android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE });

            // Keys must match exactly: the camera and storage entry above uses the literal
            // "AugmentedReality", the same text as DCMTypes.DCM_TYPE_AUGMENTED_REALITY rather than
            // FLEX_MODULE_AUGMENTED_REALITY. This entry gives the photo gallery module the two
            // location permissions.
            put(MCDModuleTypes.PHOTO_GALLERY_LIST_MODULE, new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION });
        }
    };

    /**
     * Holds two module-name strings; the trailing comma after GIMBAL_MGR is legal Java and adds no
     * element.
     */
    public static final String[] ALWAYS_RELOAD_MODULES = {
            MCDModuleTypes.ACTION_CALL_MODULE,
            MCDModuleTypes.GIMBAL_MGR,
    };


//***************************** CONSTANTS ******************************//


    public static final String KEY_HAS_WEB_CONTROLS = "key_has_web_controls";
    /**
     * Key names and file-name pieces shared across modules; JSON_FILENAME and
     * JSON_FILENAME_EXTENSION go around a middle part, so "42" gives "cna_config_42.json".
     */
    public static final String JSON_CONFIG = "json_config";
    public static final String JSON_FILENAME = "cna_config_";
    public static final String JSON_FILENAME_EXTENSION = ".json";
    /**
     * Keys are compared as exact strings, so URL_TO_LOAD's "urlToload" must be read back with the
     * same casing it was written with.
     */
    public static final String THIRD_PARTY_MODULE_CLASS_NAME = "FragmentClassName";
    public static final String URL_TO_LOAD = "urlToload";


}
