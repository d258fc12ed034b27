package com.lormeno.mobileapp.pages;

import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAppPage;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Static helper only; every page it returns is a PageFragment.
 */
public abstract class PageFactory {

    /**
     * Creates the Page for the given app page configuration.
     *
     * @param appPage               The appPage object used to pass in parameters to the new Page object
     * @param fromTabOrFlyout       Whether the Page object is created from a tab or flyout selection
     * @return A new Page object
     */
    public static Page getPage(ConfigRESTAppPage appPage, boolean fromTabOrFlyout) {
        // The tab or flyout flag is passed through so the page can know how it was opened.
        DebugLog.method(7, appPage, fromTabOrFlyout);

        return PageFragment.newInstance(appPage, fromTabOrFlyout);
    }
}
