/*
 * Routes taps from configurable view components and from options-menu items to actions: launching
 * module fragments through the hosting SmartModuleActivity, toggling bookmarks and manual alerts,
 * opening search and refine dialogs, or handing off to a static OnMenuItemListener. processClick
 * turns the component's data-type string into a ComponentType and switches on it.
 * processMenuItemClick and processMenuButtonClick both feed processMenuAction, which switches on
 * menu resource IDs. Both paths reach the same protected helpers. The listener is static and
 * shared by every instance. The class also listens to SearchAlert and acts as the ModuleLoader
 * callback, so launchAppBlock's loader ends in onModuleLoaderComplete.
 */
package com.lormeno.mobileapp.modules.dcm.modulehelpers;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartBookmarks;
import com.lormeno.mobileapp.components.SmartNavigationView;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertManager;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.dialogs.RefineAlert;
import com.lormeno.mobileapp.dialogs.SearchAlert;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.modules.activitylauncher.activities.ActionMapModule;
import com.lormeno.mobileapp.modules.activitylauncher.activities.AddToCalendarModule;
import com.lormeno.mobileapp.modules.dcm.FlexModule;
import com.lormeno.mobileapp.modules.dcm.FlexModuleAR;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.services.CustomAlertNotifyService;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.IntentUtils;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.views.instructional.InstructionalView;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.List;

import rx.Subscriber;

/**
 * Holds module context (mbo id, classification id, DCM config) from construction, plus the last
 * clicked component, so that helpers and loader callbacks can act on it after processClick
 * returns.
 */
public class FlexButtonHandler implements SearchAlert.SearchRefineDialogListener,
                                OnModuleLoaderStateChange {

    /**
     * Static, so the most recent setOnMenuItemListener call applies to all handlers; several
     * branches call it without a null check and need it set first.
     */
    private static OnMenuItemListener sMenuItemListener;
    private String mClassificationId;
    private ConfigJsonDCMData mDCMConfigData;
    /**
     * Last component passed to processClick; launchAppBlock and handleBookmarkButton read it
     * later, so it must be assigned before they run.
     */
    private ViewInterface mComponent;
    /**
     * Created lazily on the first app-block launch and reused for later launches by this instance.
     */
    private ModuleLoader mModuleLoader;
    private AppConfigDataPrefs mAppConfigDataPrefs;
    protected SmartModuleActivity mSmartActivity;
    protected String mMboId;

    public FlexButtonHandler(SmartModuleActivity smartActivity, String moduleMboId,
                             String classificationId,
                             ConfigJsonDCMData dcmConfigData) {
        mSmartActivity = smartActivity;
        mMboId = moduleMboId;
        mClassificationId = classificationId;
        mDCMConfigData = dcmConfigData;
        mAppConfigDataPrefs = AppConfigDataPrefs.getInstance(mSmartActivity);
    }

    /**
     * Replaces the listener for every instance; passing null makes handleDelete, handleSave and
     * handleReset return true without doing anything.
     */
    public static void setOnMenuItemListener(OnMenuItemListener listener) {
        sMenuItemListener = listener;
    }

    /**
     * No layout list or guid is available here, so branches that use them (share, calendar,
     * bookmark, alert, directions, edit) receive null.
     */
    public void processClick(ViewInterface component, boolean isDCM) {
        processClick(component, null, null, isDCM);
    }

    /**
     * The component's data type picks the action; guid identifies the item a bookmark, alert,
     * directions or edit acts on, and viewLayoutList supplies the on-screen fields for share and
     * add-to-calendar.
     */
    public void processClick(ViewInterface component, List<View> viewLayoutList, String guid,
                             boolean isDCM) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "processClick()", component, guid, isDCM, "---");
        }

        //Check for simple sanity of incoming component
        if(component != null) {
            //Save off the views variables into private global vars as they may be needed throughout this class
            mComponent = component;

            // getData holds the URL or content used by the multidevice and url_* branches.
            String dataType = mComponent.getDataType();
            final String viewContent = mComponent.getData();
            ConfigJsonModuleData moduleConfigData = mAppConfigDataPrefs.getModuleDataFromSharedPrefs();
            ComponentConstants.ComponentType buttonType;
            // Enum valueOf throws IllegalArgumentException for any name that is not a constant, so
            // "btn_save" maps to btn_save while a name such as "btn_other" falls to unknown and
            // then to the default branch, which only logs.
            try {
                buttonType = ComponentConstants.ComponentType.valueOf(dataType);
            } catch(IllegalArgumentException e) {
                buttonType = ComponentConstants.ComponentType.unknown;
            }
            DebugLog.d("buttonType="+buttonType.toString());
            switch(buttonType) {
                case btn_add:
                    launchInputScreen(null, component);
                break;

                case btn_add_camera_ar:
                    FlexModuleAR arModule = FlexModuleAR.newInstance("overlayView", mMboId);
                    mSmartActivity.launchModuleContainer(arModule, true);
                break;

                case btn_add_to_calendar:
                    launchAddToCalendar(viewLayoutList);
                break;
                case btn_bookmark:
                    handleBookmarkButton(true, guid);
                break;

                // Clears refine and search keywords so the bookmark filter is the only filter
                // left, notifies the listener, then rebuilds the options menu to show the new
                // filter state.
                case btn_bookmark_filter:
                    mSmartActivity.setUsesBookmarkFilter(true);
                    mSmartActivity.setCurModuleRefineKeywords(null, false);
                    mSmartActivity.setCurModuleSearchKeywords(null);
                    sMenuItemListener.onButtonClick(buttonType, component.getView());
                    mSmartActivity.invalidateOptionsMenu();
                break;

                case btn_cancel:
                    // Passes false here, while the cancel menu item passes true.
                    mSmartActivity.smartPopBackStackImmediate(false);
                break;

                // Reads the alert state before changing it, removes an active alert or adds a
                // missing one, then sets the toggle to the opposite of the old state; for example,
                // activeAlert=false adds the alert and sets toggled=true.
                case btn_customalert:
                    CustomAlertManager mgr = CustomAlertManager.getInstance(mSmartActivity);
                    boolean activeAlert = mgr.isActiveAlert(mMboId, guid);
                    DebugLog.d("onOptionsItemSelected: activeAlert="+activeAlert);
                    if (activeAlert) {
                        DebugLog.d("onOptionsItemSelected: deleteAlert");
                        CustomAlertNotifyService.deleteManualAlert(mSmartActivity, mMboId, guid, isDCM);
                    } else {
                        DebugLog.d("onOptionsItemSelected: enableAlert");
                        CustomAlertNotifyService.addManualAlert(mSmartActivity, mMboId, guid, isDCM);
                    }
                    mComponent.setToggled(!activeAlert);
                break;

                // With a listener the click is forwarded; without one handleDelete(0) only returns
                // true, so nothing happens.
                case btn_delete:
                    if(sMenuItemListener != null) {
                        sMenuItemListener.onButtonClick(buttonType, component.getView());
                    }
                    else {
                        handleDelete(0);
                    }
                break;

                case btn_directions:
                    launchDirections(guid, isDCM);
                break;

                case btn_edit:
                    launchInputScreen(guid, component);
                break;

                case btn_fastfill_netverify:
                    launchJumioFastFill();
                break;

                case btn_instr_open:
                    mSmartActivity.launchInstructionalFragment(InstructionalView.newInstance(mMboId), true, true);
                break;

                case btn_map:
                    ModuleUtilities.launchMapFragment(mSmartActivity, mMboId, mClassificationId);
                break;

                // Flips the component's toggle before notifying, so the listener sees the new
                // state.
                case btn_mark:
                    if(mComponent != null) {
                        mComponent.setToggled(!mComponent.isToggled());
                    }
                    sMenuItemListener.onButtonClick(buttonType, component.getView());
                break;

                case btn_more:
                    //@todo need the guts added for this
                    SmartNavigationView navigationView = new SmartNavigationView(mSmartActivity);
                    navigationView.toggleVisibility();
                break;

                case btn_multidevice:
                    IntentUtils.openBrowser(mSmartActivity, viewContent);
                break;

                case btn_refine:
                    new RefineAlert(mSmartActivity, this, moduleConfigData)
                            .showAlert(true);
                break;

                // Clears refine, search and bookmark filters before notifying so the refreshed
                // list is unfiltered; the else branch reaches handleRefresh(0), which also does
                // nothing when there is no listener.
                case btn_refresh:
                    if(sMenuItemListener != null) {
                        mSmartActivity.setCurModuleRefineKeywords(null, false);
                        mSmartActivity.setCurModuleSearchKeywords(null);
                        mSmartActivity.setUsesBookmarkFilter(false);

                        sMenuItemListener.onButtonClick(buttonType, component.getView());
                    }
                    else {
                        handleRefresh(0);
                    }
                break;

                case btn_reset:
                    if(sMenuItemListener != null) {
                        sMenuItemListener.onButtonClick(buttonType, component.getView());
                    }
                    else {
                        handleReset(0);
                    }
                break;

                case btn_save:
                    if(sMenuItemListener != null) {
                        sMenuItemListener.onButtonClick(buttonType, component.getView());
                    }
                    else {
                        handleSave(0);
                    }
                break;

                case btn_search:
                    new SearchAlert(mSmartActivity, this, moduleConfigData)
                            .showAlert(true);
                break;

                // The config flag chooses between a folder navigation view and a flat item-select
                // view, both opened for the same module and classification.
                case btn_select:
                    //@todo - worry about ID as it only means folders when the flag is set
                    FlexModule dcmModule;
                    if(mDCMConfigData.generalData.mUseFoldersAsNav) {
                        dcmModule = FlexModule.newInstance("foldersView", mMboId, null, mClassificationId);
                    }
                    else {
                        dcmModule = FlexModule.newInstance("itemSelectView", mMboId, null, mClassificationId);
                    }

                    mSmartActivity.launchModuleContainer(dcmModule, true);
                break;

                case btn_share:
                    launchSharingAction(viewLayoutList);
                break;

                case ToolFlyout:
                    //Open the FlyOut panel attached to the left drawer
                    if(mSmartActivity.getFlyoutMenu() != null) {
                        mSmartActivity.getFlyoutMenu().openDrawer();
                    }
                break;

                case url_audio:
                    //@todo - determine if we can do anything around autoplay after launch
                    //@todo - Do we want to put the launch of the embedded content on a background thread?
                    ModuleUtilities.launchAudioPlayer(mSmartActivity, viewContent);
                break;

                case url_video:
                    //@todo - determine if we can do anything around autoplay after launch
                    //@todo - Do we want to put the launch of the embedded content on a background thread?
                    ModuleUtilities.launchVideoPlayer(mSmartActivity, viewContent);
                break;

                case url_web:
                    //@todo - Do we want to put the launch of the embedded content on a background thread?
                    ModuleUtilities.launchWebview(mSmartActivity, viewContent, mComponent);
                break;

                case btn_udfsubmit:
                        sMenuItemListener.onButtonClick(buttonType, component.getView());
                    break;
                // Both plain button types launch the app block named in the component's targetId
                // metadata, with a forced relaunch.
                case ButtonImage:
                case ButtonText:
                    launchAppBlock(true);
                break;

                default:
                    DebugLog.d("processClick (Default Case): dataType="+dataType+", content="+viewContent);
                break;
            }
        }
    }

    /**
     * Menu items supply their resource ID and title directly; no component is passed, so input
     * screens get a null view.
     */
    public boolean processMenuItemClick(MenuItem item, String guid) {
        return processMenuAction(item.getItemId(), item.getTitle().toString(), guid, null);
    }

    /**
     * The component carries the menu ID as a "menu_item_id" metadata string; Integer.valueOf
     * throws NumberFormatException if it is missing or not numeric. A null component returns
     * false.
     */
    public boolean processMenuButtonClick(ViewInterface component, String guid) {
        boolean processMenuAction = false;
        if (component != null) {
            int menuId = Integer.valueOf(component.getMetaData("menu_item_id"));
            String menuTitle = component.getMetaData("menu_item_title");
            processMenuAction = processMenuAction(menuId, menuTitle, guid, component);
        }
        return processMenuAction;
    }

    /**
     * Returns true only for cancel, or when the delete, save, reset or refresh helpers report
     * true; every other item returns false even when handled.
     */
    private boolean processMenuAction(int menuItemId, String menuItemTitle, String guid, ViewInterface viewInterface) {
        boolean result = false;
        DebugLog.d("menuItemTitle="+menuItemTitle, "guid="+guid);

        ConfigJsonModuleData moduleConfigData = AppConfigDataPrefs.getInstance(mSmartActivity).getModuleDataFromSharedPrefs();

        // Hides the navigation view first, if visible, so the selected action is not covered by
        // it.
        if(ModuleUtilities.navigationViewVisible(mSmartActivity)) {
            ModuleUtilities.setVisibilityNavigationView(mSmartActivity);
        }

        switch (menuItemId) {

            case R.id.options_menu_item_add:
                launchInputScreen(null, viewInterface);
            break;

            case R.id.options_menu_item_add_camera_ar:
                FlexModuleAR arModule = FlexModuleAR.newInstance("overlayView", mMboId);
                mSmartActivity.launchModuleContainer(arModule, true);
            break;

            case R.id.options_menu_item_add_to_calendar:
                List<View> viewLayoutList = ModuleUtilities.getCurrentViewLayout(mSmartActivity);
                launchAddToCalendar(viewLayoutList);
                break;

            // The "toggle off" item adds a manual alert and the "toggle on" item deletes it; isDCM
            // is always true on this path.
            case R.id.options_menu_item_alert_item_toggle_off:
                CustomAlertNotifyService.addManualAlert(mSmartActivity, mMboId, guid, true);
            break;

            case R.id.options_menu_item_alert_item_toggle_on:
                CustomAlertNotifyService.deleteManualAlert(mSmartActivity, mMboId, guid, true);
            break;

            // Unlike the button path, the component toggle is not updated here; the options menu
            // is rebuilt instead so it reflects the new bookmark.
            case R.id.options_menu_item_bookmark:
                handleBookmarkButton(false, guid);
                // TODO - put the method call below in a callback for the bookmark edit styler so we can know when that spawned thread has been completed
                mSmartActivity.invalidateOptionsMenu();
                break;

            case R.id.options_menu_item_bookmark_filter:
                mSmartActivity.setUsesBookmarkFilter(true);
                mSmartActivity.setCurModuleRefineKeywords(null, false);
                mSmartActivity.setCurModuleSearchKeywords(null);
                sMenuItemListener.onMenuItemClick(menuItemId);
                mSmartActivity.invalidateOptionsMenu();
            break;

            case R.id.options_menu_item_camera:
                //Nothing to do here
            break;

            case R.id.options_menu_item_cancel:
                mSmartActivity.smartPopBackStackImmediate(true);
                result=true;
            break;

            case R.id.options_menu_item_delete:
                // Unlike the processClick fallbacks, which pass 0, the real menu ID reaches the
                // listener here.
                result = handleDelete(menuItemId);
            break;

            case R.id.options_menu_item_directions:
                launchDirections(guid, true);
            break;

            case R.id.options_menu_item_edit:
                launchInputScreen(guid, viewInterface);
            break;

            case R.id.options_menu_item_instr_open:
                mSmartActivity.launchInstructionalFragment(InstructionalView.newInstance(mMboId), true, true);
                break;

            case R.id.options_menu_item_jumio_fastfill:
                launchJumioFastFill();
            break;

            case R.id.options_menu_item_list_refine:
                new RefineAlert(mSmartActivity, this, moduleConfigData)
                        .showAlert(true);
            break;

            case R.id.options_menu_item_list_refresh:
                result = handleRefresh(menuItemId);
            break;

            case R.id.options_menu_item_list_reset:
                result = handleReset(menuItemId);
            break;

            case R.id.options_menu_item_list_search:
                new SearchAlert(mSmartActivity, this, moduleConfigData)
                        .showAlert(true);
            break;

            case R.id.options_menu_item_map:
                ModuleUtilities.launchMapFragment(mSmartActivity, mMboId, mClassificationId);
            break;

            case R.id.options_menu_item_mark:
                sMenuItemListener.onMenuItemClick(menuItemId);
                mSmartActivity.invalidateOptionsMenu();
            break;

            // After turning the filter off, the listener is told the bookmark-filter ID, not the
            // remove ID, so one listener case handles both directions.
            case R.id.options_menu_item_remove_bookmark_filter:
                mSmartActivity.setUsesBookmarkFilter(false);
                sMenuItemListener.onMenuItemClick(R.id.options_menu_item_bookmark_filter);
                mSmartActivity.invalidateOptionsMenu();
            break;

            case R.id.options_menu_item_rest_list_search:
                // backendless hook for search is enabled, need to perform library specific
                // searching mechanism here such as sending back a restSearch object
                handleSearch(viewInterface);
            break;

            case R.id.options_menu_item_save:
                result = handleSave(menuItemId);
            break;

            case R.id.options_menu_item_select:
                //@todo - worry about ID as it only means folders when the flag is set
                FlexModule dcmModule;
                if(mDCMConfigData.generalData.mUseFoldersAsNav) {
                    dcmModule = FlexModule.newInstance("foldersView", mMboId, null, mClassificationId);
                }
                else {
                    dcmModule = FlexModule.newInstance("itemSelectView", mMboId, null, mClassificationId);
                }
                mSmartActivity.launchModuleContainer(dcmModule, true);
            break;

            case R.id.options_menu_item_share:
                // The current layout is fetched from the activity and sharing is skipped when it
                // is null.
                viewLayoutList = ModuleUtilities.getCurrentViewLayout(mSmartActivity);
                if (viewLayoutList!=null) {
                    launchSharingAction(viewLayoutList);
                }
            break;

            default:
                DebugLog.d("processMenuButtonClick: "+menuItemTitle+" is not a valid menu item");
            break;
        }

        return result;
    }

    protected void launchSharingAction(List<View> viewLayoutList) {
        ModuleUtilities.launchAndroidSharing(mSmartActivity, mMboId, mDCMConfigData, viewLayoutList);
    }

    /**
     * Requests storage and calendar permissions together; RxPermissions' request emits true only
     * when all requested permissions are granted, and only then are the shareable fields collected
     * into arguments for the calendar module.
     */
    protected void launchAddToCalendar(final List<View> viewLayoutList) {
        RxPermissions.getInstance(mSmartActivity)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_CALENDAR)
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.d(mSmartActivity.getString(R.string.Permission_error));
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            Bundle args = ModuleUtilities.retrieveShareableFieldsData(mSmartActivity, mMboId, mDCMConfigData.sharableFields, viewLayoutList, aBoolean);
                            AddToCalendarModule module = new AddToCalendarModule();
                            module.setArguments(args);
                            mSmartActivity.launchModuleContainer(module, true);
                        }
                        else {
                            DebugLog.d(mSmartActivity.getString(R.string.Permission_not_granted));
                        }
                    }
                });
    }

    /**
     * Forwards the press to SmartBookmarks, then reads the stored state back, so the toggle
     * matches what was saved rather than being inverted blindly. handleButtonState is false on the
     * menu path.
     */
    private void handleBookmarkButton(boolean handleButtonState, String guid) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "handleBookmarkButton()", handleButtonState, guid, "---");
        }
        //Attempt to forward the Bookmark Button press to the target ID provided.
        SmartBookmarks smartBookmark = new SmartBookmarks(mSmartActivity);
        smartBookmark.onBookmarkPressed(mMboId, guid);

        if(handleButtonState && mComponent != null) {
            //Update the current ToolBar button representing the bookmark button to indicate that we've toggling
            //on or off was completed successfully, if needed...
            boolean bookmarkState = smartBookmark.isBookmarked(mMboId, guid);
            mComponent.setToggled(bookmarkState);
        }
    }


    /**
     * Does nothing unless the last component has a non-empty "targetId" metadata value; the result
     * arrives later through the OnModuleLoaderStateChange callbacks below.
     */
    private void launchAppBlock(boolean forceRelaunch) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.d("+++", "launchAppBlock()", mComponent, "---");
        }
        if(mComponent != null) {
            String id = mComponent.getMetaData("targetId");
            DebugLog.d("id="+id, "mModuleLoader="+mModuleLoader);
            if(!TextUtils.isEmpty(id)) {
                if(mModuleLoader == null) {
                    mModuleLoader = new ModuleLoader(mSmartActivity);
                }
                //Need to set this listener when ever we want to use the moduleLoader in case this Object Instance, running in the bg,
                //is reused
                mModuleLoader.setStateChangeListener(this);
                mModuleLoader.start(id, forceRelaunch);
            }
        }
    }

    /**
     * Builds latitude/longitude arguments for the item and opens the map module; the second
     * argument is false here, while the other launches in this class pass true.
     */
    private void launchDirections(String guid, boolean isDCM) {
        DebugLog.d("launchDirections: guid="+guid);
        Bundle args = ModuleUtilities.retrieveLatitudeLongitudeData(mSmartActivity, mMboId, guid, isDCM);
        ActionMapModule mapModule = new ActionMapModule();
        mapModule.setArguments(args);
        mSmartActivity.launchModuleContainer(mapModule, false);
    }

    /**
     * Called when the search dialog is confirmed; it reports the list-search menu ID so the
     * listener runs the same code as the menu item.
     */
    @Override
    public void handleOKClick() {
        // notify the listener that a search has just been performed
        sMenuItemListener.onMenuItemClick(R.id.options_menu_item_list_search);
    }

    /**************************************************************************************
     * Module Loader Callback. Responsible for handling the response back from the
     * modulesLoader
     **************************************************************************************/
    @Override
    public void onModuleLoaderStart() {
    }

    @Override
    public void onModulePermissionsGranted() {
    }

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigData) {
    }

    @Override
    public void onModuleContentTableReady() {
    }

    /**
     * Creates an argument bundle when the fragment has none, records whether the activity is in
     * UDF mode under KEY_LAUNCHED_FROM_UDF, and then launches the container.
     */
    @Override
    public void onModuleLoaderComplete(Fragment moduleContainer) {
        DebugLog.method(7, moduleContainer);
        Bundle args = moduleContainer.getArguments();
        if(args==null)
            args = new Bundle();
        args.putBoolean(KEY_LAUNCHED_FROM_UDF, mSmartActivity.getIsUDF());
        moduleContainer.setArguments(args);
        //Regular launch. Just load the Module Container that was passed back to us.
        mSmartActivity.launchModuleContainer(moduleContainer, true);
    }

    /**
     * Only the missing-permissions code gets user feedback as a toast; every other error code is
     * only logged.
     */
    @Override
    public void onModuleLoaderError(int errorCode) {
        DebugLog.method(7, ModuleLoader.getMsgString(errorCode));
        switch(errorCode) {
            // missing permission
            case ModuleLoader.MSG_PERMISSIONS_NOTGRANTED:
                PermissionUtils.toastPermissionNotGranted(mSmartActivity);
            break;
        }
    }

    protected void launchJumioFastFill() {
        //@todo - find a solution for obtaining app launcher tablet info
    }

    /**
     * A null guid opens the input view to add an item, while a guid opens it to edit that item.
     */
    protected void launchInputScreen(String guid, ViewInterface viewInterface){

        FlexModule dcmModule = FlexModule.newInstance("inputView", mMboId, guid, mClassificationId);
        mSmartActivity.launchModuleContainer(dcmModule, true);
    }

    /**
     * Returns the listener's result, or true when no listener is set. handleSave and handleReset
     * below follow the same rule.
     */
    protected boolean handleDelete(int menuItemId) {
        return (sMenuItemListener != null) ? sMenuItemListener.onMenuItemClick(menuItemId) : true;
    }

    protected boolean handleSave(int menuItemId) {
        return (sMenuItemListener != null) ? sMenuItemListener.onMenuItemClick(menuItemId) : true;
    }

    protected boolean handleReset(int menuItemId) {
        return (sMenuItemListener != null) ? sMenuItemListener.onMenuItemClick(menuItemId) : true;
    }

    /**
     * Filters are cleared only when a listener exists to reload the list; without one the method
     * returns true and changes nothing.
     */
    protected boolean handleRefresh(int menuItemId) {
        boolean result = true;
        if(sMenuItemListener != null) {
            mSmartActivity.setCurModuleRefineKeywords(null, false);
            mSmartActivity.setCurModuleSearchKeywords(null);
            mSmartActivity.setUsesBookmarkFilter(false);
            result = sMenuItemListener.onMenuItemClick(menuItemId);
        }
        return  result;
    }

    protected void handleSearch(ViewInterface viewInterface) {
        // backendless hook for search is enabled, need to perform library specific
        // searching mechanism here such as sending back a restSearch object
    }

    /**
     * Argument key set in onModuleLoaderComplete on every fragment the module loader returns.
     */
    public static final String KEY_LAUNCHED_FROM_UDF = "laucnhed_from_udf";

    /**
     * Receives menu resource IDs, or 0 from processClick's fallbacks, in onMenuItemClick, and the
     * component type with its view in onButtonClick.
     */
    public interface OnMenuItemListener {
        boolean onMenuItemClick(int itemId);
        boolean onButtonClick(ComponentConstants.ComponentType itemType, View view);
    }
}
