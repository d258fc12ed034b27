package com.lormeno.mobileapp.modules.dcm.modulehelpers;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartNavigationView;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.components.SmartOptionsMenuItem;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonNavButtonData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.dcm.components.NavigationViewBuilder;
import com.lormeno.mobileapp.ui.views.image.SmartImageTask;
import com.lormeno.mobileapp.ui.views.image.SmartImageView;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

/**
 * Builds ActionBar items and the Navigation View for the fragment currently shown in a DCM module,
 * from the DCM config data.
 */
public class FlexMenuItems
{
    protected SmartModuleActivity mSmartActivity;
    protected ConfigJsonDCMData mDCMConfigData;
    protected JSONObject mConfigJson;
    protected String mMboId;
    protected String mClassificationId;
    /**
     * Holds the item under construction; buildNavigationMenu sets it and buildMenuItemFromConfig
     * and downloadMenuIcon read it, so those two must run only after it is set.
     */
    protected SmartOptionsMenuItem mMenuItem;
    protected SmartOptionsMenu mSmartMenu;

    /**
     * Only stores its arguments. configJson may be null; the customAlert check tolerates that.
     */
    public FlexMenuItems(SmartModuleActivity smartActivity, SmartOptionsMenu smartMenu, ConfigJsonDCMData dcmData, JSONObject configJson, String mboId, String classificationId)
    {
        DebugLog.d("FlexMenuItems:");
        mSmartMenu = smartMenu;
        mSmartActivity = smartActivity;
        mDCMConfigData = dcmData;
        mConfigJson = configJson;
        mMboId = mboId;
        mClassificationId = classificationId;
    }

    /**
     * Used for populating the ActionBar with items from the config.
     */
    public void populateActionBarWithItems(Menu menu, String shownFragment, String guid)
    {
        // Attempt to clear any previous ActionBar Menu Items.
        mSmartMenu.clearMenu();

        SmartNavigationView navigationView = new SmartNavigationView(mSmartActivity);
        navigationView.removeAllViews();

        // Throws IllegalArgumentException when shownFragment is not a ViewType name, and returns
        // null for view types that have no general view config.
        ConfigJsonGeneralViewData generalViewData = FlexViewLauncher.generateViewData(mDCMConfigData, shownFragment);

        // Default ActionBar items needed for all DCMs.
        if (!FlexViewLauncher.DETAIL_VIEW.equals(shownFragment) && !FlexViewLauncher.INPUT_VIEW.equals(shownFragment) && mConfigJson != null && mConfigJson.has("customAlert"))
            mSmartMenu.appendItemToOptionsMenu(SmartOptionsMenu.AlertPrefs);

        // Use the generated values to populate the ActionBar with icons from Navigation View.
        if (generalViewData != null && generalViewData.mNavigationView != null)
        {
            ConfigJsonNavButtonData navButtonData = generalViewData.mNavigationView.mNavButton;

            if (navButtonData != null)
            {
                // Populate the ActionBar with the NavButton.
                buildNavigationMenu(navButtonData.base, navButtonData.theme, menu, guid, true);
            }

            // Build the Navigation View items.
            buildNavigationView(generalViewData, guid);
        }

    }

    public void appendFlexLocationSettings()
    {
        mSmartMenu.appendItemToOptionsMenu(SmartOptionsMenu.FlexLocationSettings);
    }

    public void removeFlexLocationSettings()
    {
        mSmartMenu.removeItemFromOptionsMenu(SmartOptionsMenu.FlexLocationSettings);
    }

    /**
     * Used to parse the NavigationView configData and dynamically setup its views.
     */
    public void buildNavigationView(ConfigJsonGeneralViewData generalViewData, String guid)
    {
        // Prep the GeneralView's NavigationView items, labels and click actions.
        ConfigJsonChildData[] childDataArr = generalViewData.mNavigationView.mChildDataArr;

        // A null or empty child array builds nothing, so the Navigation View keeps whatever items
        // it already had.
        if (childDataArr != null && childDataArr.length > 0)
        {
            // Setup a NavigationHandler to handle the parsing and building of the NavigationView items.
            NavigationViewBuilder navigationHanlder = new NavigationViewBuilder(mSmartActivity, mDCMConfigData, generalViewData.mNavigationView, mMboId, guid, mClassificationId);

            // Build the menu.
            navigationHanlder.buildNavigationMenu();
        }
    }

    /**
     * Used to build a single menu item from a ConfigJsonBaseData. This can be a nav button or a navigation item.
     */
    protected void buildNavigationMenu(ConfigJsonBaseData xpBaseData, ConfigJsonThemeData themeData, Menu menu, String guid, boolean showInActionbar)
    {
        DebugLog.method(7, xpBaseData, themeData, menu, guid, showInActionbar);

        String dataType = xpBaseData.mDataType;

        // This returns a default base menu item to use.
        mMenuItem = ModuleUtilities.getOptionsMenuFromDatatype(dataType, mSmartActivity, mMboId, guid);

        // The helper can return null for an unknown data type; the item is then skipped instead of
        // being appended.
        if (mMenuItem != null)
        {
            // Builds the base menu item with the config data.
            mMenuItem = buildMenuItemFromConfig(xpBaseData, themeData, mMenuItem.getIsSelected(), menu);

            // Determine if this is to be shown in the action bar as an item w/ text or icon only.
            DebugLog.d("showInActionbar=" + showInActionbar);
            mMenuItem.setShowAsAction(showInActionbar);

            // Append the new Item to the OptionsMenu.
            mSmartMenu.appendItemToOptionsMenu(mMenuItem);
        }
    }

    /**
     * Used to build a Menu Item based on the parent menu item, base data and theme data.
     */
    private SmartOptionsMenuItem buildMenuItemFromConfig(ConfigJsonBaseData xpBaseData, ConfigJsonThemeData themeData, boolean selectedState, Menu menu)
    {
        DebugLog.method(7, xpBaseData, themeData, selectedState, menu);
        // This is the same object as mMenuItem, so every setter below changes that field's item in
        // place.
        SmartOptionsMenuItem parentMenuItem = mMenuItem;

        // Used to set the Title of the Navigation Element.
        String displayText = xpBaseData.mDisplayText;
        if (displayText != null && displayText.length() > 0)
            parentMenuItem.setTitle(displayText);
        else
            parentMenuItem.setTitle("");

        // themeData must be non-null here, or this dereference throws.
        String iconImageUri = themeData.imageIcon;

        // If the use icon flag is false, we can assume we want only the text.
        if (!xpBaseData.mUseIcon)
            parentMenuItem.setIconRes(0);

        DebugLog.d("buildMenuItemFromConfig: iconImageUri=" + iconImageUri);

        if (iconImageUri != null && iconImageUri.length() > 0)
        {
            // Any drawable resource icon is cleared when a URL icon exists, so the downloaded
            // image becomes the only icon.
            parentMenuItem.setIconRes(0);

            if (!selectedState)
            {
                downloadMenuIcon(iconImageUri, menu);
            }
            else
            {
                // If this is selected and there is a selected icon uri, lets download that one.
                String selectedIconImageUri = themeData.imageIconSelected;

                // A selected item with no selected-icon URL is left with no icon at all, because
                // the resource icon was already cleared.
                if (selectedIconImageUri != null && selectedIconImageUri.length() > 0)
                    downloadMenuIcon(selectedIconImageUri, menu);
            }
        }

        return parentMenuItem;
    }

    /**
     * Used to download a menu icon to use as the item for the parent menu item.
     */
    protected void downloadMenuIcon(String iconImageUrl, final Menu menu)
    {
        DebugLog.method(7, iconImageUrl, menu);
        final SmartImageView iconImage = new SmartImageView(mSmartActivity);
        // The id is captured now because mMenuItem may be replaced before the download finishes;
        // the callback looks the item up by this id.
        final int menuItemId = mMenuItem.getItemId();

        iconImage.setImageUrl(iconImageUrl, new SmartImageTask.OnCompleteListener() {
            @Override
            public void onComplete()
            {
                // Menu may be null when there is no live menu to update; the download still runs,
                // but its result is dropped.
                if (menu == null)
                    return;

                // gets the menu item to modify.
                MenuItem menuItem = menu.findItem(menuItemId);

                // gets the drawable icon from the image view.
                Drawable iconFromUri = iconImage.getDrawable();

                // sets the icon for the item.
                if (menuItem != null)
                    menuItem.setIcon(iconFromUri);
            }
        });
    }
}
