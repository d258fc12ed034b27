package com.lormeno.mobileapp.pages.menu;

import android.content.ContentValues;
import android.view.Menu;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTPageObj;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTView;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexMenuItems;

/**
 * Builds the ActionBar items of a page from its navigation view, as FlexMenuItems does for a DCM.
 */
public class PageMenuItems extends FlexMenuItems
{
    public PageMenuItems(SmartModuleActivity smartActivity, SmartOptionsMenu smartMenu, ContentValues pageContentValues)
    {
        super(smartActivity, smartMenu, null, null, null, null);
    }

    /**
     * Replaces the menu items with the page's nav button and redraws the menu.
     */
    public void populateActionBarWithItems(Menu menu, String pageId, ConfigRESTPageObj pageObj)
    {
        // Clearing first keeps repeated calls from stacking items. A nav button without base or
        // theme leaves the menu empty.
        mSmartMenu.clearMenu();
        mMboId = pageId;

        // pageObj must not be null; only its navigationView may be missing.
        ConfigRESTView navButton = (pageObj.navigationView != null) ? pageObj.navigationView.navButton : null;
        if ((navButton != null) && (navButton.base != null) && (navButton.theme != null))
        {
            buildNavigationMenu(navButton.base, navButton.theme, menu, null, true);
        }
        // The options menu is rebuilt so the new items show.
        mSmartActivity.supportInvalidateOptionsMenu();
    }
}
