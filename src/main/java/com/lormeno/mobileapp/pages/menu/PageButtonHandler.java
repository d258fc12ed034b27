package com.lormeno.mobileapp.pages.menu;

import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.framework.events.PageEvent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAction;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTPageObj;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.IntentUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Handles the button clicks and menu items of a page as FlexButtonHandler does for a DCM; adding
 * and editing open the page the nav button's GOTO action names, sharing sends the shown texts.
 */
public class PageButtonHandler extends FlexButtonHandler
{
    /**
     * May stay null; then only the clicked view's own triggers can open a page.
     */
    private ConfigRESTPageObj mPageConfig;
    private ContentValues mPageContentValues;

    public PageButtonHandler(SmartModuleActivity smartActivity)
    {
        super(smartActivity, null, null, null);
    }

    public void setPageConfig(ConfigRESTPageObj pageConfig)
    {
        mPageConfig = pageConfig;
    }

    public void setPageContentValues(ContentValues pageContentValues)
    {
        mPageContentValues = pageContentValues;
    }

    public boolean processMenuItemClick(MenuItem item)
    {
        return processMenuItemClick(item, null);
    }

    /**
     * Opens the target of the clicked view's GOTO action, else of the nav button's, with the page
     * content values.
     */
    @Override
    protected void launchInputScreen(String guid, ViewInterface viewInterface)
    {
        // The nav button's triggers are used only when the view has no triggers at all. A view
        // with triggers but no CLICK/GOTO action opens nothing.
        ConfigRESTActionTriggers triggers = (viewInterface != null) ? viewInterface.getActionTriggers() : null;
        if ((triggers == null) && (mPageConfig != null) && (mPageConfig.navigationView != null) && (mPageConfig.navigationView.navButton != null))
        {
            triggers = mPageConfig.navigationView.navButton.actionTriggers;
        }
        // Without a CLICK trigger carrying a GOTO action, the click does nothing.
        ConfigRESTAction action = (triggers != null) ? triggers.getAction("CLICK", "GOTO") : null;
        if (action != null)
        {
            PageEvent.PageEventData data = new PageEvent.PageEventData(action.id, null, mPageContentValues, action.httpRequestArgs);
            // The handler only posts the event; subscribers to PageEvent on the default bus open
            // the page.
            EventBus.getDefault().post(new PageEvent(null, 0, data));
        }
    }

    /**
     * Shares the texts of the views in the layouts, one a line.
     */
    @Override
    protected void launchSharingAction(List<View> viewLayoutList)
    {
        StringBuilder text = new StringBuilder();
        for (View layout : viewLayoutList)
        {
            // Only direct children of ViewGroup layouts are read. A layout that is not a ViewGroup
            // adds nothing, and nested groups are not searched.
            for (int i = 0; (layout instanceof ViewGroup) && (i < ((ViewGroup) layout).getChildCount()); i++)
            {
                View child = ((ViewGroup) layout).getChildAt(i);
                if ((child instanceof ViewInterface) && !TextUtils.isEmpty(((ViewInterface) child).getText()))
                {
                    text.append(((ViewInterface) child).getText()).append('\n');
                }
            }
        }
        // trim drops the last newline; with no texts found an empty string is still shared.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text.toString().trim());
        IntentUtils.sendIntent(mSmartActivity, Intent.createChooser(send, null));
    }
}
