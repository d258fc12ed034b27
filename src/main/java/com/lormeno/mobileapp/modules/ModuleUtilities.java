/*
 * Static helpers that modules call: module type lookup backed by ModuleConstants and
 * ModuleFactory, fragment transactions on the activity's support FragmentManager, launchers for
 * web, media, map and share screens, readers that pull values from the current screen's canvas
 * views and from data tables, and builders of options menu items. The class keeps no state of its
 * own, as its only fields are constants. What the helpers change lives in the activity, its
 * fragment manager, the database tables or ModuleFactory's registry. Table helpers open a new
 * table object by mboId on each call.
 */
package com.lormeno.mobileapp.modules;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.components.SmartBookmarks;
import com.lormeno.mobileapp.components.SmartNavigationView;
import com.lormeno.mobileapp.components.SmartOptionsMenuItem;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertManager;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonSharableFieldData;
import com.lormeno.mobileapp.database.tables.ClassOptionsTable;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.database.tables.SmartDbTableBase;
import com.lormeno.mobileapp.fragments.SmartFragmentConstants;
import com.lormeno.mobileapp.modules.customtext.CustomTextFragment;
import com.lormeno.mobileapp.modules.customtext.CustomTextModule;
import com.lormeno.mobileapp.modules.dcm.FlexModule;
import com.lormeno.mobileapp.modules.lists.ListModuleConst;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.IntentUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static helpers of the module framework: module type lookup, fragment placement, and the actions
 * that modules share (web views, media, maps, sharing, navigation view, options menu items).
 */
public final class ModuleUtilities
{
    /** Bundle keys of the shareable fields, see {@link #retrieveShareableFieldsData}. */
    public static final String KEY_SHARE_NAME        = "share_name";
    public static final String KEY_SHARE_CAPTION     = "share_caption";
    public static final String KEY_SHARE_DESCRIPTION = "share_description";
    public static final String KEY_SHARE_LINK        = "share_link";
    public static final String KEY_SHARE_HASH_TAG    = "share_hash_tag";
    public static final String KEY_SHARE_SOURCE      = "share_source";
    public static final String KEY_SHARE_PICTURE     = "share_picture";
    public static final String KEY_SHARE_DATE_START  = "share_date_start";
    public static final String KEY_SHARE_DATE_END    = "share_date_end";
    public static final String KEY_SHARE_TIME_START  = "share_time_start";
    public static final String KEY_SHARE_TIME_END    = "share_time_end";

    /** Bundle keys of {@link #retrieveLatitudeLongitudeData}. */
    public static final String KEY_LATITUDE  = "latitude";
    public static final String KEY_LONGITUDE = "longitude";

    private ModuleUtilities(){}


//***************************** MODULE TYPES ******************************//


    /**
     * The class that implements a module type and whether the module has a content table.
     */
    public static class ModuleInfo
    {
        private final String  mClassName;
        private final boolean mHasContentData;

        public ModuleInfo(String className, boolean hasContentData)
        {
            mClassName = className;
            mHasContentData = hasContentData;
        }

        public String getClassName() { return mClassName; }

        public boolean hasContentData() { return mHasContentData; }
    }

    /**
     * @return the info of a module type, or null for an unknown type
     */
    public static ModuleInfo getModuleInfo(String moduleType)
    {
        // ModuleFactory falls back to this map, and a null result there leaves it with no class to
        // create.
        return ModuleConstants.MAP_MODULE_TYPE_TO_CLASS.get(moduleType);
    }

    /**
     * The module type is the data type, except for a module registered as custom native.
     */
    public static String getModuleType(String dataType, String mboId)
    {
        // Registration wins over the data type: a registered mboId yields CUSTOM_NATIVE_MODULE
        // whatever its data type is.
        return ModuleFactory.isCustomModule(mboId) ? ModuleConstants.MCDModuleTypes.CUSTOM_NATIVE_MODULE : dataType;
    }

    public static boolean isForceReloadModule(String dataType)
    {
        // Scans the ALWAYS_RELOAD_MODULES array on each call.
        return Arrays.asList(ModuleConstants.ALWAYS_RELOAD_MODULES).contains(dataType);
    }

    /**
     * Registers the fragment class of a custom native module, named in its config json, for
     * {@link ModuleFactory#getCustomModule}: from the saved config now, and from the downloaded
     * config when the config download for the module is broadcast.
     */
    public static void registerCustomNativeModule(Context context, final String mboId)
    {
        // Uses the config already saved, if any; without one, or without a class name in it,
        // nothing is registered until the broadcast arrives.
        ModuleFactory.registerCustomModule(mboId, ModuleConfigJsonPrefs.getInstance(context).getModuleConfigJsonObject(mboId));

        // The action carries the mboId, so each module listens only for its own config download.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Unregisters on the first broadcast, before parsing, so the receiver goes away
                // even when the payload is bad and only one result is taken.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                try
                {
                    // The downloaded config arrives as a JSON string in the "service_result"
                    // extra. A missing extra or bad JSON is logged, and nothing is registered.
                    ModuleFactory.registerCustomModule(mboId, new JSONObject(intent.getStringExtra("service_result")));
                }
                catch (JSONException | NullPointerException e)
                {
                    DebugLog.ex(e);
                }
            }
        }, new IntentFilter("download_module_config_json" + mboId));
    }

    /**
     * @return the id of the module the app lands on
     */
    public static String getIdForDefaultLanding(Context context)
    {
        return SmartAppCredentials.getInstance(context).getHomeScreenModuleId();
    }

    public static String getStringValueFromSharedPreferences(Context context, String key, String prefsName)
    {
        // Reads from a private preferences file; null when the key is absent.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
    }


//***************************** FRAGMENTS ******************************//


    public static void replaceFragment(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack)
    {
        // No tag, no transition, and a plain commit that does not allow state loss.
        replaceFragment(activity, containerId, fragment, null, FragmentTransaction.TRANSIT_NONE, addToBackStack, false);
    }

    public static void replaceFragment(FragmentActivity activity, int containerId, Fragment fragment, int transition, boolean addToBackStack)
    {
        replaceFragment(activity, containerId, fragment, null, transition, addToBackStack, false);
    }

    /**
     * Replaces the fragment in the activity's container view.
     *
     * @param tag Fragment tag, may be null
     * @param transition FragmentTransaction transition, -1 for none
     * @param allowStateLoss True to commit even after the activity state was saved
     */
    public static void replaceFragment(FragmentActivity activity, int containerId, Fragment fragment, String tag,
                                       int transition, boolean addToBackStack, boolean allowStateLoss)
    {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment, tag);
        transaction.setTransition(transition);
        commit(transaction, addToBackStack, allowStateLoss);
    }

    /**
     * Same as above with enter and exit animation resources in place of a transition.
     */
    public static void replaceFragment(FragmentActivity activity, int containerId, Fragment fragment, int animEnter,
                                       int animExit, boolean addToBackStack, boolean allowStateLoss)
    {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Custom animations apply only to operations added after them, so this call must precede
        // replace.
        transaction.setCustomAnimations(animEnter, animExit);
        transaction.replace(containerId, fragment);
        commit(transaction, addToBackStack, allowStateLoss);
    }

    private static void commit(FragmentTransaction transaction, boolean addToBackStack, boolean allowStateLoss)
    {
        // The entry has no name, so back simply pops this transaction.
        if (addToBackStack) transaction.addToBackStack(null);

        if (allowStateLoss)
        {
            // A plain commit throws IllegalStateException once the activity's state is saved; this
            // variant commits anyway, at the risk of the change being lost on restore.
            transaction.commitAllowingStateLoss();
        }
        else
        {
            transaction.commit();
        }
    }

    public static Fragment getFragmentByTag(FragmentActivity activity, String tag)
    {
        // Null when no fragment has the tag.
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }


//***************************** LAUNCHERS ******************************//


    public static void launchWebview(SmartModuleActivity activity, String url)
    {
        // Without a component there are no web controls.
        launchWebview(activity, url, null);
    }

    /**
     * Opens the url in a web page module, with back and forward items when the component asks for
     * web controls.
     */
    public static void launchWebview(SmartModuleActivity activity, String url, ViewInterface component)
    {
        boolean hasWebControls = (component != null) && component.getWebControls();
        activity.launchModuleContainer(CustomTextModule.newInstance(hasWebControls, url), true);
    }

    /**
     * Shows the url in a web view over the current screen; back returns to the screen.
     */
    public static void launchWebviewOverlay(SmartModuleActivity activity, String url, boolean disableNavBar)
    {
        // add keeps the current fragment in the container under the web view, and the back stack
        // entry lets back remove only the overlay.
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.module_container, CustomTextFragment.newInstance(url, disableNavBar))
                .addToBackStack(null)
                .commit();
    }

    public static void launchAudioPlayer(Context context, String url)
    {
        IntentUtils.playAudio(context, url);
    }

    public static void launchVideoPlayer(Context context, String url)
    {
        IntentUtils.playVideo(context, url);
    }

    /**
     * Shows the items of a flex module on the map.
     */
    public static void launchMapFragment(SmartModuleActivity activity, String mboId, String classificationId)
    {
        // The module's rows are read now and handed to the map fragment with the launch.
        ArrayList<ContentValues> valuesAL = new FlexModuleDataTable(activity, mboId).getContentValues(null, null, null, null);
        activity.launchModuleContainer(FlexModule.newInstance("mapView", mboId, null, classificationId, valuesAL, 0, 0, true), true);
    }

    /**
     * Shares the shareable fields shown on the current screen through the Android share chooser.
     */
    public static void launchAndroidSharing(SmartModuleActivity activity, String mboId, ConfigJsonDCMData configData,
                                            List<View> viewLayoutList)
    {
        // Without a module config there are no shareable fields, so nothing is shared.
        if (configData == null) return;

        // The picture is left out because only text is shared.
        Bundle fields = retrieveShareableFieldsData(activity, mboId, configData.sharableFields, viewLayoutList, false);
        StringBuilder text = new StringBuilder();
        // Caption, description, link and hash tag each go on their own line, in this order, and
        // missing ones are skipped. For a caption "Open daily" and a link "Main St" the text is
        // "Open daily\nMain St", as the final trim drops the trailing newline.
        for (String key : new String[]{ KEY_SHARE_CAPTION, KEY_SHARE_DESCRIPTION, KEY_SHARE_LINK, KEY_SHARE_HASH_TAG })
        {
            if (fields.containsKey(key)) text.append(fields.getString(key)).append('\n');
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The name field becomes the subject; it is null when the screen shows no name.
        intent.putExtra(Intent.EXTRA_SUBJECT, fields.getString(KEY_SHARE_NAME));
        intent.putExtra(Intent.EXTRA_TEXT, text.toString().trim());
        activity.startActivity(Intent.createChooser(intent, null));
    }


//***************************** SCREEN DATA ******************************//


    /**
     * @return the canvas views of the current screen (content, header and footer), or null when
     *         there is none
     */
    public static List<View> getCurrentViewLayout(SmartModuleActivity activity)
    {
        // Collected in content, header, footer order, which sets the lookup order of
        // retrieveShareableFieldsData.
        List<View> layouts = new ArrayList<View>();
        for (int id : new int[]{ R.id.view_content, R.id.view_header, R.id.view_footer })
        {
            // findViewById may return null; addCanvasViews then adds nothing, since null is no
            // instance of either type.
            addCanvasViews(activity.findViewById(id), layouts);
        }
        return layouts.isEmpty() ? null : layouts;
    }

    private static void addCanvasViews(View view, List<View> layouts)
    {
        // A canvas view is taken whole, and canvas views nested inside it are not listed
        // separately.
        if (view instanceof CanvasViewInterface)
        {
            layouts.add(view);
        }
        else if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                // Depth first, so views come out in layout order.
                addCanvasViews(group.getChildAt(i), layouts);
            }
        }
    }

    /**
     * Collects the values of the shareable fields from the given canvas views.
     *
     * @param withPicture True to include the picture field (the caller may store the image)
     * @return the values under the KEY_SHARE_ keys, and the mboId under KEY_MBOID
     */
    public static Bundle retrieveShareableFieldsData(SmartModuleActivity activity, String mboId,
                                                     ConfigJsonSharableFieldData fields, List<View> viewLayoutList,
                                                     boolean withPicture)
    {
        Bundle args = new Bundle();
        // The mboId is always set, even when no field can be read.
        args.putString(SmartFragmentConstants.KEY_MBOID, mboId);
        if (fields == null || viewLayoutList == null) return args;

        // Pairs of bundle key and column name; a null column, like the picture when withPicture is
        // false, is never looked up.
        String[][] columns = {
                { KEY_SHARE_NAME, fields.mName }, { KEY_SHARE_CAPTION, fields.mCaption },
                { KEY_SHARE_DESCRIPTION, fields.mDescription }, { KEY_SHARE_LINK, fields.mLink },
                { KEY_SHARE_HASH_TAG, fields.mHashTag }, { KEY_SHARE_SOURCE, fields.mSource },
                { KEY_SHARE_PICTURE, withPicture ? fields.mPicture : null },
                { KEY_SHARE_DATE_START, fields.mDateStart }, { KEY_SHARE_DATE_END, fields.mDateEnd },
                { KEY_SHARE_TIME_START, fields.mTimeStart }, { KEY_SHARE_TIME_END, fields.mTimeEnd } };

        for (String[] column : columns)
        {
            // The first view in list order that has a value for the column wins. When content and
            // header both show the caption, the content's value is kept.
            for (View view : viewLayoutList)
            {
                String value = (column[1] != null && view instanceof CanvasViewInterface)
                        ? ((CanvasViewInterface) view).getContentValueByColumn(column[1]) : null;
                if (value != null)
                {
                    args.putString(column[0], value);
                    break;
                }
            }
        }
        return args;
    }

    /**
     * @return the latitude and longitude of an item under KEY_LATITUDE and KEY_LONGITUDE
     */
    public static Bundle retrieveLatitudeLongitudeData(SmartModuleActivity activity, String mboId, String guid, boolean isDCM)
    {
        Bundle args = new Bundle();
        // isDCM picks the flex module table, otherwise the list table; both are searched by the
        // same guid column.
        SmartDbTableBase table = isDCM ? new FlexModuleDataTable(activity, mboId) : new ListDataTable(activity, mboId);
        ArrayList<ContentValues> rows = table.getContentValuesByColumn(ListModuleConst.COL_GUID, new String[]{ guid }, null);
        if (rows != null && !rows.isEmpty())
        {
            // Column names differ in case between list and flex tables.
            for (String key : rows.get(0).keySet())
            {
                if (KEY_LATITUDE.equalsIgnoreCase(key) || KEY_LONGITUDE.equalsIgnoreCase(key))
                {
                    // Stored under the lowercased key, so a "Latitude" column lands under
                    // KEY_LATITUDE. Values are kept as strings, and a missing row or column simply
                    // leaves the key out.
                    args.putString(key.toLowerCase(), rows.get(0).getAsString(key));
                }
            }
        }
        return args;
    }

    /**
     * @return the visibility (mark) flag of a flex module item, 0 when unknown
     */
    public static int getVisibilityOfDatabaseItem(Context context, String mboId, String guid)
    {
        ArrayList<ContentValues> rows = new FlexModuleDataTable(context, mboId)
                .getContentValuesByColumn(ListModuleConst.COL_GUID, new String[]{ guid }, null);
        // Reads the first matching row only; no row or a null value gives 0.
        Integer visible = (rows != null && !rows.isEmpty()) ? rows.get(0).getAsInteger(FlexModuleDataTable.COL_IS_VISIBLE) : null;
        return (visible != null) ? visible : 0;
    }

    /**
     * Stores the class options of the module's input view fields in its class options table.
     */
    public static void generateClassOptionsDataTable(Context context, ConfigJsonDCMData configData, String mboId)
    {
        // Nothing is stored unless the config has input view children.
        if (configData == null || configData.views == null || configData.views.mInputViewConfigData == null
                || configData.views.mInputViewConfigData.mChildDataArr == null) return;

        ClassOptionsTable classOptionsTable = new ClassOptionsTable(context, mboId);
        for (ConfigJsonChildData childData : configData.views.mInputViewConfigData.mChildDataArr)
        {
            if (childData.base != null && childData.base.mClassOptionsData != null)
            {
                for (int i = 0; i < childData.base.mClassOptionsData.getClassOptionCount(); i++)
                {
                    // Each option is inserted with its position in the field's list and the
                    // field's column name.
                    classOptionsTable.insertRowIfNotExists(i, childData.base.mClassOptionsData.getClassOption(i), childData.base.mColName);
                }
            }
        }
    }

    /**
     * Clears the search, refine and bookmark filters of the current module.
     */
    public static void resetFilterOptions(SmartModuleActivity activity)
    {
        activity.setCurModuleSearchKeywords(null);
        activity.setCurModuleRefineKeywords(null, false);
        activity.setUsesBookmarkFilter(false);
    }


//***************************** NAVIGATION VIEW ******************************//


    public static boolean navigationViewVisible(SmartModuleActivity activity)
    {
        View navigationView = activity.findViewById(R.id.navigation_view);
        // Counts as visible only when the view is a ViewGroup, is VISIBLE and has at least one
        // child.
        return (navigationView instanceof ViewGroup) && (navigationView.getVisibility() == View.VISIBLE)
                && (((ViewGroup) navigationView).getChildCount() > 0);
    }

    public static void setVisibilityNavigationView(SmartModuleActivity activity)
    {
        // A new SmartNavigationView wrapper is made on each call.
        new SmartNavigationView(activity).toggleVisibility();
    }

    public static void removeNavigationViews(SmartModuleActivity activity)
    {
        new SmartNavigationView(activity).removeAllViews();
    }


//***************************** OPTIONS MENU ******************************//


    /**
     * Builds the options menu item that performs the action of a component data type, in the
     * state of the given item (bookmarked, alert set, bookmark filter on).
     *
     * @return the item, or null for a data type without a menu action
     */
    public static SmartOptionsMenuItem getOptionsMenuFromDatatype(String dataType, SmartModuleActivity activity,
                                                                  String mboId, String guid)
    {
        if (dataType == null) return null;

        SmartOptionsMenuItem item = null;
        // Stays false for every type whose item has no on or off state.
        boolean selected = false;
        switch (dataType)
        {
            case "btn_add":
                item = new SmartOptionsMenuItem(R.id.options_menu_item_add, R.string.options_menu_item_Add, R.drawable.ic_add);
                break;
            case "btn_add_camera_ar":
                item = new SmartOptionsMenuItem(R.id.options_menu_item_add_camera_ar, R.string.options_menu_item_Camera, android.R.drawable.ic_menu_camera);
                break;
            case "btn_add_to_calendar":
                item = new SmartOptionsMenuItem(R.id.options_menu_item_add_to_calendar, R.string.options_menu_item_Calendar, android.R.drawable.ic_menu_my_calendar);
                break;
            case "btn_bookmark":
                // Both variants share one menu id; only the label and icon show whether the item
                // is bookmarked.
                selected = new SmartBookmarks(activity).isBookmarked(mboId, guid);
                item = selected
                        ? new SmartOptionsMenuItem(R.id.options_menu_item_bookmark, R.string.options_menu_item_DeleteBookmark, R.drawable.ic_bookmark_delete)
                        : new SmartOptionsMenuItem(R.id.options_menu_item_bookmark, R.string.options_menu_item_AddBookmark, R.drawable.ic_bookmark_add);
                break;
            case "btn_bookmark_filter":
                // Unlike the bookmark item, the filter's on and off states use different menu ids.
                selected = activity.getUsesBookmarkFilter();
                item = selected
                        ? new SmartOptionsMenuItem(R.id.options_menu_item_remove_bookmark_filter, R.string.options_menu_item_Bookmarks, R.drawable.ic_bookmark_delete)
                        : new SmartOptionsMenuItem(R.id.options_menu_item_bookmark_filter, R.string.options_menu_item_Bookmarks, R.drawable.ic_bookmark_add);
                break;
            case "btn_cancel":
                item = new SmartOptionsMenuItem(R.id.options_menu_item_cancel, R.string.options_menu_item_Cancel, R.drawable.ic_remove);
                break;
            case "btn_customalert":
                // The menu id follows the alert state: a set alert gives the toggle-on id,
                // otherwise the toggle-off id.
                selected = CustomAlertManager.getInstance(activity).isActiveAlert(mboId, guid);
                item = selected
                        ? new SmartOptionsMenuItem(R.id.options_menu_item_alert_item_toggle_on, R.string.options_menu_item_Alerts, R.drawable.ic_alert_on)
                        : new SmartOptionsMenuItem(R.id.options_menu_item_alert_item_toggle_off, R.string.options_menu_item_Alerts, R.drawable.ic_alert_off);
                break;
            case "btn_delete":
                item = new SmartOptionsMenuItem(R.id.options_menu_item_delete, R.string.options_menu_item_Delete, R.drawable.ic_item_remove);
                break;
            case "btn_directions":
                item = new SmartOptionsMenuItem(R.id.options_menu_item_directions, R.string.options_menu_item_Directions, android.R.drawable.ic_menu_directions);
                break;
            case "btn_edit":
                item = new SmartOptionsMenuItem(R.id.options_menu_item_edit, R.string.options_menu_item_Edit, R.drawable.ic_edit);
                break;
            case "btn_instr_open":
                item = new SmartOptionsMenuItem(R.id.options_menu_item_instr_open, R.string.options_menu_item_Help, R.drawable.ic_question);
                break;
            case "btn_map":
                item = new SmartOptionsMenuItem(R.id.options_menu_item_map, R.string.options_menu_item_Map, android.R.drawable.ic_menu_mapmode);
                break;
            case "btn_mark":
                item = new SmartOptionsMenuItem(R.id.options_menu_item_mark, R.string.options_menu_item_Mark, R.drawable.ic_check);
                break;
            case "btn_more":
                item = new SmartOptionsMenuItem(R.id.options_menu_item_more, R.string.options_menu_item_More, android.R.drawable.ic_menu_more);
                break;
            case "btn_refine":
                item = new SmartOptionsMenuItem(R.id.options_menu_item_list_refine, R.string.options_menu_item_Refine, android.R.drawable.ic_menu_sort_by_size);
                break;
            case "btn_refresh":
                item = new SmartOptionsMenuItem(R.id.options_menu_item_list_refresh, R.string.options_menu_item_Refresh, android.R.drawable.ic_popup_sync);
                break;
            case "btn_reset":
                item = new SmartOptionsMenuItem(R.id.options_menu_item_list_reset, R.string.options_menu_item_Reset, android.R.drawable.ic_menu_revert);
                break;
            case "btn_save":
                item = new SmartOptionsMenuItem(R.id.options_menu_item_save, R.string.options_menu_item_Save, R.drawable.ic_save);
                break;
            case "btn_search":
                item = new SmartOptionsMenuItem(R.id.options_menu_item_list_search, R.string.options_menu_item_Search, android.R.drawable.ic_menu_search);
                break;
            case "btn_select":
                item = new SmartOptionsMenuItem(R.id.options_menu_item_select, R.string.options_menu_item_Select, android.R.drawable.ic_menu_agenda);
                break;
            case "btn_share":
                item = new SmartOptionsMenuItem(R.id.options_menu_item_share, R.string.options_menu_item_Share, android.R.drawable.ic_menu_share);
                break;
            default:
                // An unknown data type leaves item null, and null is returned.
                break;
        }

        // The state read above travels on the item through setIsSelected.
        if (item != null) item.setIsSelected(selected);
        return item;
    }
}
