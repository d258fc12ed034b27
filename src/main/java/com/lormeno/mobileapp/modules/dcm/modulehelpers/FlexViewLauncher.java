/*
 * Turns a view name into the fragment shown in the activity's view_content container, and turns
 * the same names into the matching per-view config data. launchView first resets the filter
 * options, then maps the name onto ViewType, builds the fragment for that case and swaps it in.
 * List, detail and map views use the caller's animations when both are given and return at once.
 * Every other case uses a fade and then invalidates the options menu so the ActionBar is rebuilt.
 * generateViewData is static and is what FlexMenuItems.populateActionBarWithItems calls to find
 * the NavigationView config for the fragment being shown.
 */
package com.lormeno.mobileapp.modules.dcm.modulehelpers;

import android.content.ContentValues;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonSharableFieldData;
import com.lormeno.mobileapp.dialogs.FlexLocationSettingsAlert;
import com.lormeno.mobileapp.fragments.mapfragments.SmartButtonMapFragment;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.dcm.views.DCMDetailViewFragment;
import com.lormeno.mobileapp.modules.dcm.views.DCMEmptyViewFragment;
import com.lormeno.mobileapp.modules.dcm.views.DCMInputViewFragment;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.OverlayViewFragment;
import com.lormeno.mobileapp.modules.dcm.views.lists.DCMFoldersViewFragment;
import com.lormeno.mobileapp.modules.dcm.views.lists.DCMListViewFragment;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.List;

public class FlexViewLauncher
{
    /**
     * Each string holds exactly the name of a ViewType constant, so passing one to
     * ViewType.valueOf always resolves.
     */
    public static final String LIST_VIEW = "listView";
    public static final String DETAIL_VIEW = "detailView";
    public static final String EMPTY_LIST_VIEW = "emptyListView";
    public static final String INPUT_VIEW = "inputView";
    public static final String ITEM_SELECT_VIEW = "itemSelectView";
    public static final String FOLDER_VIEW = "foldersView";
    public static final String OVERLAY_VIEW = "overlayView";
    public static final String MAP_VIEW = "mapView";
    public static final String EDIT_VIEW = "editView";
    public static final String CROP_VIEW = "cropView";

    /**
     * The case-sensitive valueOf lookups depend on these names matching the string constants above
     * character for character.
     */
    public enum ViewType
    {
        listView,
        detailView,
        emptyListView,
        inputView,
        itemSelectView,
        foldersView,
        overlayView,
        mapView,
        editView,
        cropView
    };

    private SmartModuleActivity mSmartActivity;
    private ConfigJsonDCMData mConfigJsonDCMData;
    private String mMboId;
    private String mDCMType;
    private FlexLocationSettingsAlert.FlexLocationAlertListener mLocationSettingsAlertListener;

    public FlexViewLauncher(
            SmartModuleActivity activity,
            ConfigJsonDCMData dcmData,
            String mboId,
            FlexLocationSettingsAlert.FlexLocationAlertListener locationHelper
    )
    {
        mSmartActivity = activity;
        mConfigJsonDCMData = dcmData;
        mMboId = mboId;
        // The DCM type is read here, once, so dcmData and its dcmOptions must be non-null when the
        // launcher is built.
        mDCMType = mConfigJsonDCMData.dcmOptions.mDCMType;
        mLocationSettingsAlertListener = locationHelper;
    }

    // Overloaded method.
    public void launchView(String viewName, String guid, String classificationId)
    {
        // Passes zero for both animations, so this overload always takes the fade transition at
        // the end of the switch.
        launchView(viewName, guid, classificationId, null, 0, 0, false);
    }

    public void launchView(String viewName, String guid, String classificationId, List<ContentValues> valuesAL, int animStart, int animEnd, boolean showMapView)
    {
        Fragment fragment = null;
        String clsId = classificationId;
        DebugLog.d("viewName=" + viewName, "mboId=" + mMboId, "guid=" + guid, "classificationId=" + classificationId, "mDCMType=" + mDCMType);

        // Reset the persistence for filtering.
        ModuleUtilities.resetFilterOptions(mSmartActivity);

        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
        // null, so callers must pass one of the constants above.
        ViewType viewType = ViewType.valueOf(viewName);

        switch (viewType)
        {
            case listView:
                DebugLog.d("launchView: List View");

                // Only the value 1 turns marking on; 0 or any other number gives false.
                boolean hasMark = mConfigJsonDCMData.dcmOptions.mHasMark == 1;

                fragment = DCMListViewFragment.newInstance(mMboId, clsId, hasMark, viewName, showMapView);

                // Both animation resources must be nonzero. For example, animStart set with
                // animEnd 0 falls through to the fade path. This early return also skips
                // supportInvalidateOptionsMenu below.
                if ((animStart != 0 && animEnd != 0))
                {
                    ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, fragment, animStart, animEnd, false, false);
                    return;
                }
                break;
            case itemSelectView:
                // Item selection reuses the list fragment but always passes false for hasMark and
                // ignores any animations.
                fragment = DCMListViewFragment.newInstance(mMboId, clsId, false, viewName, showMapView);
                break;
            case detailView:
                fragment = DCMDetailViewFragment.newInstance(mMboId, guid, clsId);

                if ((animStart != 0 && animEnd != 0))
                {
                    ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, fragment, animStart, animEnd, false, false);
                    return;
                }
                break;
            case emptyListView:

                // For AugmentedReality DCMs an empty list shows the overlay with argument 0, while
                // an explicit overlayView request passes 1.
                if ("AugmentedReality".equals(mDCMType))
                    fragment = OverlayViewFragment.newInstance(mMboId, 0);
                else
                    fragment = DCMEmptyViewFragment.newInstance(mMboId, clsId);
                break;
            case inputView:
                fragment = DCMInputViewFragment.newInstance(mMboId, guid, clsId);
                break;
            case foldersView:
                fragment = DCMFoldersViewFragment.newInstance(mMboId, clsId);
                break;
            case overlayView:
                fragment = OverlayViewFragment.newInstance(mMboId, 1);
                break;
            case mapView:
                // Takes the first field whose data type equals text_address and stops there; if no
                // field matches, the map gets a null column name.
                String addressColName = null;

                // Looks for the column representing the address.
                for (ConfigJsonFieldData dataItem : mConfigJsonDCMData.fields.mFieldDataArr)
                {
                    String dataType = dataItem.mDataType;

                    if (ComponentConstants.ComponentType.text_address.toString().equals(dataType))
                    {
                        addressColName = dataItem.mColName;
                        break;
                    }
                }

                // Stays null when the DCM config has no sharableFields block.
                String pinTitle = null;
                ConfigJsonSharableFieldData sharableFieldData = mConfigJsonDCMData.sharableFields;

                if (sharableFieldData != null)
                    pinTitle = sharableFieldData.mapPinTitle;

                // Set the target fragment with the data and target view.
                fragment = SmartButtonMapFragment.newInstance(valuesAL, addressColName, pinTitle, mMboId, classificationId);

                // The location-settings listener is attached only when the constructor received
                // one.
                if(mLocationSettingsAlertListener != null)
                    ((SmartButtonMapFragment)fragment).setLocationAlertListener(mLocationSettingsAlertListener);

                if ((animStart != 0 && animEnd != 0))
                {
                    ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, fragment, animStart, animEnd, false, false);
                    return;
                }
                break;
            // editView and cropView land here and leave fragment null, so nothing is replaced, yet
            // the options menu is still invalidated.
            default:
                break;
        }

        // Without animations the swap uses the standard fade transition.
        if (fragment != null)
            ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, fragment, FragmentTransaction.TRANSIT_FRAGMENT_FADE, false);

        // Update the ActionBar icons.
        mSmartActivity.supportInvalidateOptionsMenu();
    }

    /**
     * Returns null for overlayView, mapView, editView and cropView, because only six view types
     * have a config entry. FlexMenuItems checks for null before building nav items. Unknown names
     * throw from valueOf, the same as in launchView.
     */
    public static ConfigJsonGeneralViewData generateViewData(ConfigJsonDCMData configData, String shownFragment)
    {
        ConfigJsonGeneralViewData viewData = null;

        ViewType viewType = ViewType.valueOf(shownFragment);

        switch (viewType)
        {
            case listView:
                viewData = configData.views.mListViewConfigData;
                break;
            case itemSelectView:
                viewData = configData.views.mSourceListConfigData;
                break;
            case detailView:
                viewData = configData.views.mDetailViewConfigData;
                break;
            case emptyListView:
                viewData = configData.views.mEmptyListViewConfigData;
                break;
            case inputView:
                viewData = configData.views.mInputViewConfigData;
                break;
            case foldersView:
                viewData = configData.views.mFoldersViewConfigData;
                break;
            default:
                break;
        }

        return viewData;
    }
}
