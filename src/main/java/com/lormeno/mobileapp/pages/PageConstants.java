/*
 * Constants for pages: a loader id, string keys, a title length limit and message codes.
 */
package com.lormeno.mobileapp.pages;

public class PageConstants {
    /**
     * The loader id is protected, so only this package and subclasses can see it.
     */
    protected static final int CONFIGURATION_LOADER = 0;

    public static final String KEY_ID = "id";
    public static final String KEY_CONFIGURATION_URL = "configuration_url";
    public static final String KEY_CONFIGURATION = "configuration_string";
    public static final String KEY_TITLE = "page_title";
    public static final String KEY_CONTENT_VALUES = "content_values";
    public static final String KEY_URL_ARGS = "url_args";
    public static final String KEY_FROM_TAB_OR_FLYOUT = "from_tab_or_flyout";

    public static final int MAX_TITLE_SIZE = 200;

    /**
     * The three message codes are 0, 1 and 2, so each one can be told apart.
     */
    public static final int MSG_CONFIG_DATA_READY = 0;
    public static final int MSG_CONFIG_DATA_ERROR = 1;
    public static final int MSG_PAGE_DISMISS = 2;
}
