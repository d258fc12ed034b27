package com.lormeno.mobileapp.pages;

import android.support.v4.app.FragmentActivity;

import com.lormeno.mobileapp.components.framework.Component;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTPageObj;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.views.ComponentConstants;

/**
 * Helpers of PageFragment: its configuration and the size, position and fragment of its components.
 */
public final class PageUtilities {

    private PageUtilities() {
    }

    /**
     * @return the parsed page, or null while the page configuration is not loaded
     */
    public static ConfigRESTPageObj getConfigRESTPageObj(PageConfiguration pageConfiguration) {
        // Both the configuration and its parsed data may be absent, so a page that is still
        // loading gets null rather than an exception.
        return ((pageConfiguration != null) && (pageConfiguration.configDataPage != null)) ? pageConfiguration.configDataPage.pageObj : null;
    }

    /**
     * True when the page's nav button is a share button.
     */
    public static boolean hasNavButtonShareable(ConfigRESTPageObj pageObj) {
        return (pageObj != null) && (pageObj.navigationView != null) && (pageObj.navigationView.navButton != null)
                && (pageObj.navigationView.navButton.base != null)
                && ComponentConstants.ComponentType.btn_share.name().equals(pageObj.navigationView.navButton.base.mDataType);
    }

    /**
     * Theme sizes are fractions of the usable screen: width 0.5 of 1080 gives 540.
     */
    public static int getComponentWidth(double width) {
        // The cast truncates toward zero: 0.3333 of 1080 is 359.96, which gives 359.
        return (int) (width * AppConstants.USABLE_WIDTH);
    }

    public static int getComponentHeight(double height) {
        // Height works like width but against USABLE_HEIGHT, truncated the same way.
        return (int) (height * AppConstants.USABLE_HEIGHT);
    }

    /**
     * Positions are fractions of the usable screen, as sizes are: position 0.5 of 1920 gives 960.
     */
    public static int getComponentPositionValue(double position, int size) {
        // The caller passes the dimension the position is measured against; the cast truncates, so
        // 0.333 of 1000 gives 333.
        return (int) (position * size);
    }

    /**
     * Puts the component's fragment in the view with the given id.
     *
     * @return false when there is no component
     */
    public static boolean loadComponentFragment(FragmentActivity activity, int viewId, Component component, ConfigRESTComponent configDataComponent) {
        if ((activity == null) || (component == null)) {
            return false;
        }
        // configDataComponent is read without a check, so it must not be null once activity and
        // component are set. commitAllowingStateLoss still commits after the activity saved its
        // state, where commit() would throw; the change can then be lost on restore.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(viewId, component.getFragment(), configDataComponent.componentId)
                .commitAllowingStateLoss();
        return true;
    }
}
