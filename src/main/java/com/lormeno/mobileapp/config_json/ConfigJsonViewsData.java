/*
 * Collects the per-screen view configurations from one views JSON object into typed fields, each
 * read from its own key. The base class receives the object and saveJO first. When the object is
 * non-null, each field is then filled by a ParseConfigDataUtils helper that is given the whole
 * object and the key to look up. Single views use parseMcdViewConfig, the app instructions use
 * parseMcdViewArray to produce an array, and the classes menu uses parseClassesMenu, the only
 * helper also given saveJO. A null object leaves every field null.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;

import org.json.JSONObject;

public class ConfigJsonViewsData extends ConfigDataBaseCls {

    public ConfigJsonGeneralViewData mListViewConfigData = null;
    public ConfigJsonGeneralViewData mPhotoGalleryViewData = null;

    public ConfigJsonGeneralViewData mEmptyListViewConfigData = null;
    public ConfigJsonGeneralViewData mDetailViewConfigData = null;

    public ConfigJsonGeneralViewData mInputViewConfigData = null;
    public ConfigJsonGeneralViewData mSourceListConfigData = null;
    public ConfigJsonGeneralViewData mFoldersViewConfigData = null;
    public ConfigJsonGeneralViewData mMenuListViewConfigData = null;
    public ConfigJsonGeneralViewData mCarouselViewConfigData = null;
    public ConfigJsonGeneralViewData mEmptyCarouselViewConfigData = null;

    /**
     * Among the header and footer fields, the constructor fills the list, menu-list and
     * photo-gallery detail footer ones. The detail-view and empty-list header and footer fields
     * are not assigned and hold null after construction.
     */
    public ConfigJsonGeneralViewData mDetailViewHeaderConfigData = null;
    public ConfigJsonGeneralViewData mDetailViewFooterConfigData = null;
    public ConfigJsonGeneralViewData mListViewHeaderConfigData = null;
    public ConfigJsonGeneralViewData mListViewFooterConfigData = null;
    public ConfigJsonGeneralViewData mMenuListViewHeaderConfigData = null;
    public ConfigJsonGeneralViewData mMenuListViewFooterConfigData = null;
    public ConfigJsonGeneralViewData mEmptyListViewHeaderConfigData = null;
    public ConfigJsonGeneralViewData mEmptyListViewFooterConfigData = null;
    public ConfigJsonGeneralViewData mPhotoGalleryDetailViewFooterConfigData = null;

    public ConfigJsonGeneralViewData instructionalViewData = null;
    /**
     * This is the only array field, since it comes from parseMcdViewArray. It is null when viewJO
     * is null, so check it before indexing.
     */
    public ConfigJsonGeneralViewData[] appInstructionsViewData = null;
    public ConfigJsonGeneralViewData optInViewData = null;

    /**
     * Unlike the other fields, this is its own type, filled by parseClassesMenu.
     */
    public ConfigJsonClassesMenuData mClassesMenuConfigData = null;

    /**
     * Each helper call reads a separate key, so the order of the calls does not matter. A field's
     * name does not always match its key, so read the key constant used in each call before
     * renaming or moving one.
     */
    public ConfigJsonViewsData(JSONObject viewJO, boolean saveJO) {
        super(viewJO, saveJO);
        if (viewJO != null) {
            mListViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(viewJO, ConfigJsonViewsNames.listView);
            // The source list is read from the "itemSelectView" key, not a key named after the
            // field.
            mSourceListConfigData = ParseConfigDataUtils.parseMcdViewConfig(viewJO, ConfigJsonViewsNames.itemSelectView);
            mListViewHeaderConfigData = ParseConfigDataUtils.parseMcdViewConfig(viewJO, ConfigJsonViewsNames.listViewHeader);
            mListViewFooterConfigData = ParseConfigDataUtils.parseMcdViewConfig(viewJO, ConfigJsonViewsNames.listViewFooter);
            // The photo gallery field is read from "photoGalleryListView".
            mPhotoGalleryViewData = ParseConfigDataUtils.parseMcdViewConfig(viewJO, ConfigJsonViewsNames.photoGalleryListView);
            mEmptyListViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(viewJO, ConfigJsonViewsNames.emptyListView);
            mDetailViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(viewJO, ConfigJsonViewsNames.detailView);
            mInputViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(viewJO, ConfigJsonViewsNames.inputView);
            mFoldersViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(viewJO, ConfigJsonViewsNames.foldersView);
            // saveJO is passed through here only, so the classes menu parser gets the same flag
            // the base class received.
            mClassesMenuConfigData = ParseConfigDataUtils.parseClassesMenu(viewJO, ConfigJsonViewsNames.classesMenu, saveJO);
            mMenuListViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(viewJO, ConfigJsonViewsNames.menuListView);
            mCarouselViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(viewJO, ConfigJsonViewsNames.carouselView);
            mEmptyCarouselViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(viewJO, ConfigJsonViewsNames.emptyCarouselView);
            mMenuListViewHeaderConfigData = ParseConfigDataUtils.parseMcdViewConfig(viewJO, ConfigJsonViewsNames.menuListViewHeader);
            mMenuListViewFooterConfigData = ParseConfigDataUtils.parseMcdViewConfig(viewJO, ConfigJsonViewsNames.menuListViewFooter);
            mPhotoGalleryDetailViewFooterConfigData = ParseConfigDataUtils.parseMcdViewConfig(viewJO, ConfigJsonViewsNames.photoGalleryDetailViewFooter);
            // INSTRUCTIONAL_VIEW holds "instructionsView", and OPT_IN_VIEW holds "optinView" with
            // a lower-case i, so the constant names do not spell the keys.
            instructionalViewData = ParseConfigDataUtils.parseMcdViewConfig(viewJO, ConfigJsonViewsNames.INSTRUCTIONAL_VIEW);
            appInstructionsViewData = ParseConfigDataUtils.parseMcdViewArray(viewJO, ConfigJsonViewsNames.APP_INSTRUCTIONS_VIEW);
            optInViewData = ParseConfigDataUtils.parseMcdViewConfig(viewJO, ConfigJsonViewsNames.OPT_IN_VIEW);
        }
    }

    /**
     * Public key strings for the views object. Lookups are case-sensitive, and the upper-case
     * constants are plain keys like the rest despite their different naming style.
     */
    public static final class ConfigJsonViewsNames {
        public static final String APP_INSTRUCTIONS_VIEW = "appInstructionsView";
        public static final String INSTRUCTIONAL_VIEW = "instructionsView";
        public static final String OPT_IN_VIEW = "optinView";
        public static final String canvases = "canvases";
        public static final String carouselView = "carouselView";
        public static final String classesMenu = "classesMenu";
        public static final String detailView = "detailView";
        public static final String detailViewFooter = "detailViewFooter";
        public static final String detailViewHeader = "detailViewHeader";
        public static final String emptyCarouselView = "emptyCarouselView";
        public static final String emptyListView = "emptyListView";
        public static final String emptyListViewFooter = "emptyListViewFooter";
        public static final String emptyListViewHeader = "emptyListViewHeader";
        public static final String foldersView = "foldersView";
        public static final String inputView = "inputView";
        public static final String itemSelectView = "itemSelectView";
        public static final String itemSelectViewFooter = "itemSelectViewFooter";
        public static final String itemSelectViewHeader = "itemSelectViewHeader";
        public static final String listView = "listView";
        public static final String listViewFooter = "listViewFooter";
        public static final String listViewHeader = "listViewHeader";
        public static final String menuListView = "menuListView";
        public static final String menuListViewFooter = "menuListViewFooter";
        public static final String menuListViewHeader = "menuListViewHeader";
        public static final String navigationView = "navigationView";
        public static final String photoGalleryDetailView = "photoGalleryDetailView";
        public static final String photoGalleryDetailViewFooter = "photoGalleryDetailViewFooter";
        public static final String photoGalleryListView = "photoGalleryListView";
        public static final String photoGalleryListViewFooter = "photoGalleryListViewFooter";
        public static final String photoGalleryListViewHeader = "photoGalleryListViewHeader";
    }
}
