/*
 * Builds a page from a configuration fetched by a loader, then places each configured component in
 * its own positioned canvas view inside the activity's content container. newInstance packs the
 * page id, title and URL into arguments, and onCreate turns them into a PageConfiguration. onStart
 * registers on the EventBus and starts loader 0 when nothing is loaded yet. onLoadFinished stores
 * the result and posts LOAD_COMPONENTS to LoaderHandler, which lays out the components and fills
 * the action bar menu. Menu clicks and PageEvents then lead to module launches, component
 * refreshes, back-stack pops or authentication. mComponentContentValues keeps an input component's
 * values while a launched module runs, so they can be handed back later.
 */
package com.lormeno.mobileapp.pages;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.components.SmartActionBar;
import com.lormeno.mobileapp.components.SmartFlyoutMenu;
import com.lormeno.mobileapp.components.SmartNavigationView;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.components.framework.Component;
import com.lormeno.mobileapp.components.framework.ComponentFactory;
import com.lormeno.mobileapp.components.framework.InputComponent;
import com.lormeno.mobileapp.components.framework.events.ComponentEvent;
import com.lormeno.mobileapp.components.framework.events.PageEvent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAction;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAppPage;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTPageObj;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArgs;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.components.instructionalModule.InstructionalModule;
import com.lormeno.mobileapp.modules.settings.SettingsModule;
import com.lormeno.mobileapp.pages.menu.PageButtonHandler;
import com.lormeno.mobileapp.pages.menu.PageMenuItems;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.views.optIn.GimbalOptInView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own LoaderManager callback for loader id 0, which fetches the page configuration.
 */
public class PageFragment extends FragmentBase implements LoaderManager.LoaderCallbacks<Object>, Page
{
    protected String mPageTitle;
    /**
     * Starts as a bare object holding only the page id and configuration URL. onLoadFinished
     * replaces it with the loaded configuration.
     */
    protected PageConfiguration mPageConfiguration;
    /**
     * When true, PageEvent type 6 leaves the back stack alone instead of popping it.
     */
    protected boolean bFromTabOrFlyout;
    protected RelativeLayout mContainerView;

    /**
     * Not inflated by this fragment: onCreateView looks up the activity's view_content layout, and
     * components are added straight into it.
     */
    protected RelativeLayout mComponentContainerView;
    protected SmartActionBar mSmartActionBar;

    /**
     * Page-level values from the content_values argument, possibly null. They go to the button
     * handler, the page menu and each component fragment's arguments.
     */
    protected ContentValues mContentValues;
    protected ConfigRESTRequestUrlArgs mConfigDataRequestUrlArgs;
    protected ModuleLoader mModuleLoader;

    /**
     * Registered in onStart and unregistered in onStop, so onEventMainThread receives events only
     * while the fragment is started.
     */
    protected EventBus mEventBus = EventBus.getDefault();

    protected LocationManager mLocationManager;
    protected PageModuleStateChangeListener mPageModuleStateChangeListener;
    /**
     * Filled by setupComponent and searched by id in getComponent. It is cleared before each
     * component load and in onDestroy.
     */
    private List<Component> mComponents = new ArrayList<Component>();
    /**
     * A Handler built with no Looper argument binds to the looper of the thread that constructs
     * the fragment. Work queued here runs after the current callback returns.
     */
    protected Handler mLoaderHandler = new LoaderHandler();

    protected SmartOptionsMenu mSmartOptionsMenu;
    /**
     * Set in onCreateOptionsMenu. Until then, setupMenu adds no configured items.
     */
    private Menu mMenu;
    private PageMenuItems mPageMenu;
    private PageButtonHandler mButtonHandler;
    /**
     * Saved values of input components, keyed by component id. PageEvent type 0 writes them and
     * type 2 reads them back.
     */
    private HashMap<String, ContentValues> mComponentContentValues;

    /**
     * Argument keys must match those read in onCreate. With a null appConfigPage the bundle stays
     * empty, so onCreate builds a configuration with null id and URL, and from_tab_or_flyout falls
     * back to false.
     */
    public static PageFragment newInstance(ConfigRESTAppPage appConfigPage, boolean fromTabOrFlyOut)
    {
        DebugLog.method(7, appConfigPage, fromTabOrFlyOut);
        Bundle args = new Bundle();
        if (appConfigPage != null)
        {
            args.putString("id", appConfigPage.pageId);
            args.putString("page_title", appConfigPage.displayName);
            args.putString("configuration_url", appConfigPage.configUrl);
            args.putBoolean("from_tab_or_flyout", fromTabOrFlyOut);
        }
        DebugLog.d(args);
        PageFragment page = new PageFragment();
        page.setArguments(args);

        return(page);
    }

    /**
     * The helper objects are created only when mSmartActivity is non-null after super.onAttach.
     * onCreate uses mSmartActionBar and mButtonHandler without checking, so it relies on them
     * being built here.
     */
    @Override
    public void onAttach(Activity activity)
    {
        DebugLog.method(7, activity);
        super.onAttach(activity);

        if (mSmartActivity != null)
        {
            mSmartOptionsMenu = new SmartOptionsMenu(mSmartActivity);
            mSmartActionBar = new SmartActionBar(mSmartActivity);

            mLocationManager = LocationManager.getInstance();
            mPageModuleStateChangeListener = new PageModuleStateChangeListener(activity);
            mModuleLoader = new ModuleLoader(mSmartActivity, mPageModuleStateChangeListener);
            mButtonHandler = new PageButtonHandler(mSmartActivity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        DebugLog.method(7, savedInstanceState);
        DebugLog.d();
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        DebugLog.d(args);
        if (args != null)
        {
            mPageTitle = args.getString("page_title");
            bFromTabOrFlyout = args.getBoolean("from_tab_or_flyout", false);

            String pageId = args.getString("id");
            String configurationUrl = args.getString("configuration_url");
            // A configuration parcel under configuration_string takes precedence. Otherwise a bare
            // configuration with just id and URL is built for the loader to fill in.
            mPageConfiguration = args.getParcelable("configuration_string");
            if (mPageConfiguration == null)
            {
                mPageConfiguration = new PageConfiguration();
                mPageConfiguration.pageId = pageId;
                mPageConfiguration.configurationUrl = configurationUrl;
            }
            DebugLog.d(mPageConfiguration);

            mContentValues = args.getParcelable("content_values");
            // Runs even when content_values is absent, in which case the handler receives null.
            mButtonHandler.setPageContentValues(mContentValues);

            mConfigDataRequestUrlArgs = args.getParcelable("url_args");
            DebugLog.d(mContentValues);
        }

        mSmartActionBar.setupActionBar();
        mSmartActionBar.requestShow();

        // Without this, the framework would not call onCreateOptionsMenu, onPrepareOptionsMenu or
        // onOptionsItemSelected on this fragment.
        setHasOptionsMenu(true);

        if (mSmartActivity != null)
        {
            // A page is neither the user-auth module nor UDF, so it clears both activity flags and
            // re-enables the flyout drawer.
            mSmartActivity.setIsUserAuthModule(false);
            mSmartActivity.setIsUDF(false);
            if (mSmartActivity.getFlyoutMenu() != null)
            {
                mSmartActivity.getFlyoutMenu().enableDrawer();
            }
        }
        mPageMenu = new PageMenuItems(mSmartActivity, mSmartOptionsMenu, mContentValues);

        // Created here, so PageEvent types 0 and 2 depend on onCreate having run.
        mComponentContentValues = new HashMap<>();
    }

    /**
     * Writes title, configuration and flag under the same keys used for the arguments. Content
     * values and URL args are not written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        DebugLog.method(7, outState);
        if (outState != null)
        {
            outState.putString("page_title", mPageTitle);
            outState.putParcelable("configuration_string", mPageConfiguration);
            outState.putBoolean("from_tab_or_flyout", bFromTabOrFlyout);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Returns null, so the fragment has no view of its own. It also marks this page's id as the
     * selected flyout entry.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        DebugLog.method(7, inflater, container, savedInstanceState);

        mComponentContainerView = (RelativeLayout) mSmartActivity.findViewById(R.id.view_content);

        if (mSmartActivity.getFlyoutMenu() != null)
        {
            mSmartActivity.getFlyoutMenu().setSelectedFlyoutModuleId(mPageConfiguration.pageId);
        }

        return(null);
    }

    /**
     * Loading is triggered when the configuration has no page data or no components exist yet,
     * such as on the first start.
     */
    @Override
    public void onStart()
    {
        DebugLog.method(7);
        super.onStart();
        mEventBus.register(this);

        if ( (mPageConfiguration == null) || (mPageConfiguration.configDataPage == null) ||
             (mComponents == null) || (mComponents.size() < 1) )
        {
            loadConfiguration();
        }
    }

    @Override
    public void onResume()
    {
        DebugLog.method(7);
        DebugLog.d();
        super.onResume();

        // The static flag is cleared after use, so later resumes do not track again until
        // something sets it. A subclass whose analyticsTracker returns null is skipped but still
        // clears the flag.
        if (ActivityBase.shouldLogAnalyticsEvent())
        {
            String analyticsString = analyticsTracker();
            if ( (mSmartActivity != null) && (analyticsString != null) )
            {
                mSmartActivity.trackModule(analyticsString);
            }
            ActivityBase.setLogAnalyticsEvent(false);
        }

        mSmartActionBar.setTitle(200, mPageTitle);
        setBackground();

        configureModuleContainerSize();

        mSmartActionBar.requestShow();

        // Launches the instructional fragment on every resume while the preference is enabled.
        if(mSmartActivity.getSmartApplication().isEnableInstructionModulePref())
        {
            mSmartActivity.launchInstructionalFragment(InstructionalModule.newInstance(mSmartActivity), null, false);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        mEventBus.unregister(this);
    }

    /**
     * Besides clearing the container's views, removes the config-modified entry stored for this
     * page id in ModuleConfigJsonPrefs.
     */
    @Override
    public void onDestroyView()
    {
        SmartNavigationView sfmNav = new SmartNavigationView(mSmartActivity);
        sfmNav.toggleVisibilityWhenNavigationViewVisible();
        clearComponents();
        ModuleConfigJsonPrefs.getInstance(mSmartActivity).removeModuleConfigModified(mPageConfiguration.pageId);
        super.onDestroyView();
    }

    /**
     * Drops the component references. The views were already removed in onDestroyView.
     */
    @Override
    public void onDestroy()
    {
        if (mComponents != null)
        {
            mComponents.clear();
        }

        super.onDestroy();
    }

    /**
     * Keeps the menu for setupMenu, which adds configured items once components load. No items are
     * added while the flyout drawer is open or when SmartModuleActivity.shouldHideActionButtons is
     * set. Otherwise addItemsToMenu gets 1 when the action bar is in use and 0 when it is not.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        DebugLog.method(7, menu, inflater);
        mMenu = menu;
        mSmartActivity.setOptionsMenu(menu);
        super.onCreateOptionsMenu(menu, inflater);

        boolean addItemsToActionBar = true;

        SmartFlyoutMenu slideoutMenu = mSmartActivity.getFlyoutMenu();
        if ((slideoutMenu != null) && (slideoutMenu.isDrawerOpen()))
        {
            addItemsToActionBar = false;
        }

        if ((addItemsToActionBar) && (!SmartModuleActivity.shouldHideActionButtons))
        {
            if ( (mSmartActionBar != null) && (mSmartActionBar.useActionBar()) )
            {
                if (DebugLog.isInDebugMode())
                {
                    DebugLog.d("Use ActionBar");
                }
                mSmartOptionsMenu.addItemsToMenu(menu, 1);
            }
            else
            {
                if (DebugLog.isInDebugMode())
                {
                    DebugLog.d("Don't use ActionBar");
                }
                mSmartOptionsMenu.addItemsToMenu(menu, 0);
            }
        }
    }


    /**
     * Recomputes shareable visibility on every preparation from the page's navigation button
     * configuration, and tells both the activity and the options menu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        if (DebugLog.isInDebugMode())
        {
            DebugLog.d("+++", "onPrepareOptionsMenu()", menu, "---");
        }
        super.onPrepareOptionsMenu(menu);
        if (mSmartActivity != null)
        {
            ConfigRESTPageObj configRESTPageObj = PageUtilities.getConfigRESTPageObj(mPageConfiguration);
            boolean showShareable = PageUtilities.hasNavButtonShareable(configRESTPageObj);

            DebugLog.d("showShareable=" + showShareable);
            mSmartActivity.setShareableOnDetailView(showShareable);

            mSmartOptionsMenu.showSharableMenuItem(menu, showShareable);
        }
    }

    /**
     * Home toggles the drawer when a flyout exists and its drawer is active. With a flyout whose
     * drawer is inactive, home does nothing but still returns true. Without a flyout, a synthetic
     * back key down/up pair is sent, unless mBlockBack is set and the Gimbal opt-in is not
     * showing. The block is then set, so later home taps send no further back until it is cleared.
     * Other items go through processMenuAction, then the button handler, then the superclass; the
     * first to return true ends the chain.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean returnValue = true;

        DebugLog.method(7, item);

        switch(item.getItemId())
        {
            case android.R.id.home:
                SmartFlyoutMenu slideoutMenu = mSmartActivity.getFlyoutMenu();
                if (slideoutMenu != null)
                {
                    if (slideoutMenu.isDrawerActive())
                    {
                        if (slideoutMenu.isDrawerOpen())
                        {
                            slideoutMenu.closeDrawer();
                        }
                        else
                        {
                            slideoutMenu.openDrawer();
                        }
                    }
                }
                else
                {
                    if ((!mBlockBack) || (GimbalOptInView.isShowingGimbalOptIn()))
                    {
                        mSmartActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                        mSmartActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                        setBlockBack(true);
                    }
                }
                break;

            case R.id.options_menu_item_global_settings:
                mSmartActivity.launchModuleContainer(new SettingsModule(), true);
                break;

            case R.id.options_menu_item_more:
                SmartNavigationView sfmNav = new SmartNavigationView(mSmartActivity);
                sfmNav.toggleVisibility();
                break;

            default:
                returnValue = processMenuAction(item);
                if (!returnValue)
                {
                    returnValue = mButtonHandler.processMenuItemClick(item);
                }
                if (!returnValue)
                {
                    returnValue = super.onOptionsItemSelected(item);
                }
        }

        return(returnValue);
    }

    /***************************************************************************************************
     * 	LoaderHandler Class
     ***************************************************************************************************/
    private class LoaderHandler extends Handler
    {
        static final int LOAD_COMPONENTS = 0;
        static final int ERROR_LOADING_CONFIGURATION = 1;
        static final int SHOW_LAUNCHED_FRAGMENT = 2;


        @Override
        public void handleMessage(Message msg)
        {
            DebugLog.method(7, msg);
            // Drops queued messages of the same type first. For example, two LOAD_COMPONENTS
            // posted in a row load the components once, and the second message does nothing.
            removeMessages(msg.what);

            switch (msg.what)
            {
                case LOAD_COMPONENTS:
                    loadComponents();
                    // Runs after loadComponents. It adds configured menu items only if
                    // onCreateOptionsMenu has already stored mMenu.
                    setupMenu();
                    break;

                case ERROR_LOADING_CONFIGURATION:
                    showError("Error Loading Configuration");
                    break;

                case SHOW_LAUNCHED_FRAGMENT:
                    if (mSmartActivity != null)
                    {
                        mSmartActivity.smartPopBackStackImmediate(true);
                    }
                    break;
            }
        }
    }

    /**
     * Requires both the page menu from onCreate and the menu from onCreateOptionsMenu. Items are
     * added only when the configuration yields a page object.
     */
    protected void setupMenu()
    {
        DebugLog.method(7, mPageMenu, mMenu, mPageConfiguration);
        if ( (mPageMenu != null) && (mMenu != null) )
        {
            ConfigRESTPageObj configRESTPageObj = PageUtilities.getConfigRESTPageObj(mPageConfiguration);
            if (configRESTPageObj != null)
            {
                mPageMenu.populateActionBarWithItems(mMenu, mPageConfiguration.pageId, configRESTPageObj);
            }
        }
    }

    /**
     * The value passed to trackModule in onResume. An override returning null turns tracking off.
     */
    protected String analyticsTracker()
    {
        DebugLog.method(7);
        return(mPageTitle);
    }

    /**
     * initLoader reuses an existing loader with id 0 if the LoaderManager has one, and forceLoad
     * makes it fetch again in either case. Exceptions are only logged.
     */
    protected void loadConfiguration()
    {
        DebugLog.method(7);
        try
        {
            Loader<Object> loader = getLoaderManager().initLoader(0, null, this);
            loader.forceLoad();
        }
        catch (Exception ex)
        {
            DebugLog.ex(ex);
        }
    }

    /**
     * Adds a canvas view at the computed rectangle to the container, then loads the component
     * fragment into it. The view id equals position, so loadComponentFragment can target that
     * view. The view is added even when ComponentFactory returns null, and only non-null
     * components join mComponents. The result is whatever loadComponentFragment reports.
     */
    protected boolean setupComponent (int position, ConfigRESTComponent configDataComponent)
    {
        DebugLog.method(7, configDataComponent);
        // Sizes and positions are fractions of the usable screen.
        int width = PageUtilities.getComponentWidth(configDataComponent.componentTheme.width);
        int height = PageUtilities.getComponentHeight(configDataComponent.componentTheme.height);
        int positionX = PageUtilities.getComponentPositionValue(configDataComponent.componentTheme.positionX, AppConstants.USABLE_WIDTH);
        int positionY = PageUtilities.getComponentPositionValue(configDataComponent.componentTheme.positionY, AppConstants.USABLE_HEIGHT);

        CanvasViewInterface canvasView = CanvasViewFactory.getView(getActivity(), positionX, positionY, width, height);
        View view = canvasView.getView();
        view.setId(position);
        mComponentContainerView.addView(view);
        Component component = ComponentFactory.getComponent(configDataComponent);
        Bundle bundle = null;
        if (component != null)
        {
            // Content values and URL args are added only into the bundle taken from the component
            // fragment's existing arguments.
            bundle = component.getFragment().getArguments();
            if (bundle == null)
            {
                bundle = new Bundle();
            }
            bundle.putParcelable("content_values", mContentValues);
            bundle.putParcelable("url_args", mConfigDataRequestUrlArgs);
        }

        if (component != null)
        {
            mComponents.add(component);
        }
        return(PageUtilities.loadComponentFragment(getActivity(), view.getId(), component, configDataComponent));
    }

    /**
     * Runs only when the configuration is loaded and has at least one component. The container and
     * list are cleared first, so a reload does not duplicate views. View ids start at 1, so the
     * third component's view gets id 3. The return value reflects only the last component: if the
     * first two fail and the third succeeds, it is true. stopLoading runs in every case, closing
     * the wait dialog that onCreateLoader opened.
     */
    protected boolean loadComponents()
    {
        DebugLog.method(7);
        boolean returnValue = false;

        if ( (mPageConfiguration != null) && (mPageConfiguration.isLoaded()) &&
             (mPageConfiguration.configDataPage != null) && (mPageConfiguration.configDataPage.pageObj != null) &&
             (mPageConfiguration.configDataPage.pageObj.componentArr != null) &&
             (mPageConfiguration.configDataPage.pageObj.componentArr.length > 0) )
        {
            mComponentContainerView.removeAllViews();
            mComponents.clear();
            int position = 1;
            for (ConfigRESTComponent configDataComponent : mPageConfiguration.configDataPage.pageObj.componentArr)
            {
                returnValue = setupComponent(position, configDataComponent);

                position++;
            }
        }
        stopLoading();

        return(returnValue);
    }

    protected void clearComponents()
    {
        DebugLog.method(7);

        if (mComponentContainerView != null)
        {
            mComponentContainerView.removeAllViews();
        }
    }

    /*
     *  Async Task Loader Methods
     */

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args)
    {
        DebugLog.method(5, id, args);
        Loader<Object> loader = null;

        switch (id)
        {
            case 0:
                loader = new PageConfigurationLoader(getActivity(), mPageConfiguration);
                break;
        }

        if (loader != null)
        {
            startLoading();
        }
        DebugLog.method(6, loader);
        return(loader);
    }

    protected void startLoading()
    {
        if (mSmartActivity != null)
        {
            mSmartActivity.showWaitDialog();
        }
    }

    protected void stopLoading()
    {
        if (mSmartActivity != null)
        {
            mSmartActivity.dismissWaitDialog();
        }
    }

    protected void showError(String error)
    {
        stopLoading();
        AppUtility.showError(getActivity(), error);
    }

    /**
     * Component loading is posted to the handler rather than run here, because fragment
     * transactions cannot be committed inside onLoadFinished. Any result that is not a
     * PageConfiguration becomes the configuration error message. The button handler gets the page
     * object only when one is present.
     */
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data)
    {
        DebugLog.method(7, loader, data);
        if (loader != null)
        {
            switch (loader.getId())
            {
                case 0:
                    if (data instanceof PageConfiguration)
                    {
                        mPageConfiguration = (PageConfiguration) data;
                        mLoaderHandler.sendEmptyMessage(LoaderHandler.LOAD_COMPONENTS);

                        ConfigRESTPageObj configRESTPageObj = PageUtilities.getConfigRESTPageObj(mPageConfiguration);
                        if (configRESTPageObj != null)
                        {
                            mButtonHandler.setPageConfig(mPageConfiguration.configDataPage.pageObj);
                        }
                    }
                    else
                    {
                        mLoaderHandler.sendEmptyMessage(LoaderHandler.ERROR_LOADING_CONFIGURATION);
                    }
                    break;

                default:
                    // Loader ids other than 0 only close the wait dialog.
                    stopLoading();
            }
        }
    }

    /**
     * Always closes the wait dialog, but reports an error only when the reset loader is id 0 and
     * still started.
     */
    @Override
    public void onLoaderReset(Loader<Object> loader)
    {
        DebugLog.method(7, loader);
        stopLoading();

        if ((loader != null) && (loader.isStarted()))
        {
            switch (loader.getId())
            {
                case 0:
                    showError("Page Loading Error");
                    break;
            }
        }
    }

    /*****************************************************************************************************
     * Event Bus Methods
     *****************************************************************************************************/
    public void onEventMainThread(PageEvent event)
    {
        DebugLog.method(7, event, AppUtility.getThreadInfo());
        if ( (event != null) && (event.getData() != null) )
        {
            switch (event.type)
            {
                // launch a module, remembering the input component's values
                case 0:
                    // Before starting the module, an input component's values are stored under its
                    // id so that type 2 can return them later. Page-level values go to the
                    // state-change listener.
                    if (mModuleLoader != null)
                    {
                        if (mPageModuleStateChangeListener != null)
                        {
                            PageEvent.PageEventData pageEventdata = event.getData();

                            Component component = getComponent(pageEventdata.mComponentId);
                            if (component instanceof InputComponent)
                            {
                                mComponentContentValues.put(pageEventdata.mComponentId, pageEventdata.mComponentContentValues);
                            }

                            mPageModuleStateChangeListener.setContentValues(pageEventdata.mPageContentValues);
                        }
                        mModuleLoader.start(event.getData().mPageId, false);
                    }
                    break;

                // ask the components to refresh
                case 1:
                    // The ComponentEvent carries this page's sender id and type 1.
                    mEventBus.post(new ComponentEvent(getSenderId(), 1));
                    break;

                // hand the stored values back to the component that launched the module
                case 2:
                    String componentId = event.getData().mComponentId;
                    // When nothing was stored for this component, the event carries null content
                    // values.
                    ContentValues contentValues = mComponentContentValues.get(componentId);

                    ComponentEvent.ComponentEventData eventData = new ComponentEvent.ComponentEventData(componentId, contentValues);
                    ComponentEvent componentEvent = new ComponentEvent(getSenderId(), 0, eventData);

                    mEventBus.post(componentEvent);
                    break;

                case 3:
                    // Pops the back stack through the handler, not inline.
                    mLoaderHandler.sendEmptyMessage(LoaderHandler.SHOW_LAUNCHED_FRAGMENT);
                    break;

                // drop the stored token and start authentication
                case 4:
                    // The stored token is cleared before authentication is launched.
                    AuthenticationManager.commitOAuthToken(mSmartActivity, null);
                    AuthenticationManager.launchAuthenticationModule(getActivity(), mPageModuleStateChangeListener);
                    break;

                // a click inside the page
                case 5:
                    // Only PageClickData payloads are handled. Other data types for type 5 are
                    // ignored.
                    if (event.getData() instanceof PageEvent.PageClickData)
                    {
                        PageEvent.PageClickData clickData = (PageEvent.PageClickData)event.getData();
                        if (mButtonHandler != null)
                        {
                            mButtonHandler.processClick(clickData.viewInterface, clickData.layoutList, null, false);
                        }
                    }
                    break;

                case 6:
                    if (!bFromTabOrFlyout)
                    {
                        mLoaderHandler.sendEmptyMessage(LoaderHandler.SHOW_LAUNCHED_FRAGMENT);
                    }
                    break;
            }
        }
    }

    /**
     * Falls back to "PAGE" when there is no configuration.
     */
    private String getSenderId()
    {
        return (mPageConfiguration != null)?mPageConfiguration.pageId:"PAGE";
    }

    /**
     * Match ignores case. With duplicate ids, the last match in the list wins. A null or empty id
     * returns null.
     */
    private Component getComponent(String componentId)
    {
        Component returnValue = null;

        if ( (!TextUtils.isEmpty(componentId)) && (mComponents != null) )
        {
            for(Component component:mComponents)
            {
                if ( (component != null) && (componentId.equalsIgnoreCase(component.getComponentId())) )
                {
                    returnValue = component;
                }
            }
        }
        return(returnValue);
    }

    /**
     * Add, edit and delete all use the same CLICK/GOTO action from the navigation button's
     * triggers. The source component comes from the first HTTP argument's component id, and the
     * absence of one gives null values. The posted PageEvent type 0 is received by this fragment's
     * own onEventMainThread, which starts the module through ModuleLoader. Returns true only when
     * that action exists.
     */
    private boolean processMenuAction(MenuItem menuItem)
    {
        DebugLog.method(7, menuItem);
        boolean menuAction = false;

        SmartNavigationView sfmNav = new SmartNavigationView(mSmartActivity);
        // Runs for every item, including ones this method then rejects.
        sfmNav.toggleVisibilityWhenNavigationViewVisible();

        if (menuItem != null)
        {
            switch (menuItem.getItemId())
            {
                case R.id.options_menu_item_add:
                case R.id.options_menu_item_edit:
                case R.id.options_menu_item_delete:
                    if ( (mPageConfiguration != null) && (mPageConfiguration.configDataPage != null) &&
                         (mPageConfiguration.configDataPage.pageObj != null) &&
                         (mPageConfiguration.configDataPage.pageObj.navigationView != null) &&
                         (mPageConfiguration.configDataPage.pageObj.navigationView.navButton != null) &&
                         (mPageConfiguration.configDataPage.pageObj.navigationView.navButton.actionTriggers != null) )
                    {
                        ConfigRESTAction configAction = mPageConfiguration.configDataPage.pageObj.navigationView.navButton.actionTriggers.getAction("CLICK", "GOTO");

                        if (configAction != null)
                        {
                            String moduleSourceComponentId = null;
                            if (configAction.hasValidHttpRequestArgs())
                            {
                                moduleSourceComponentId = configAction.httpRequestArgs.argsArray[0].componentId;
                            }

                            Component component = getComponent(moduleSourceComponentId);
                            ContentValues contentValues = (component != null)?component.getContentValues():null;

                            PageEvent.PageEventData pageEventData = new PageEvent.PageEventData(configAction.id, null, contentValues, configAction.httpRequestArgs);

                            mEventBus.post(new PageEvent(getSenderId(), 0, pageEventData));

                            menuAction = true;
                        }
                    }
                    break;

                default:
                    DebugLog.d("processMenuButtonClick: ", menuItem, " not a valid menu item");
                    break;
            }
        }
        return(menuAction);
    }
}
