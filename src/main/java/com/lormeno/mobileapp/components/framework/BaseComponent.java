/*
 * A Fragment base for configurable, REST-driven page components. It builds a frame that holds a
 * canvas view made from the component configuration, a progress view and an empty view. It reacts
 * to component events from the event bus and runs one loader, with id 0, to perform load, submit
 * or delete transactions. The call order matters: setConfiguration must run before onCreate copies
 * the configuration into ComponentData, and onAttach stores the activity that onCreateView and the
 * error messages use. Loader results reach onLoadFinished, which either passes data to the
 * subclass's bindData or, for submit, dismiss or delete actions, dismisses the page or reports the
 * response status.
 */
package com.lormeno.mobileapp.components.framework;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.framework.events.ComponentEvent;
import com.lormeno.mobileapp.components.framework.events.PageEvent;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAction;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArgs;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AnimationUtilities;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import de.greenrobot.event.EventBus;

/**
 * The fragment is itself the loader callback and the click listener, so both loader results and
 * canvas button clicks come back to the methods below.
 */
public abstract class BaseComponent extends Fragment implements LoaderManager.LoaderCallbacks<Object>, View.OnClickListener, Component {
    //
    //************************************************************************
    //  INSTANCE DATA MEMBERS
    //************************************************************************
    //
    protected SmartModuleActivity mSmartActivity;
    /**
     * Set by createContainerView only when a configuration exists. It is read to check required
     * fields before a load and to return the canvas.
     */
    protected CanvasViewInterface mCanvasView;
    protected ConfigRESTComponent mComponentConfig;
    /**
     * Created in onCreate and handed to the loader through onCreateLoader. It carries the
     * configuration, page arguments, the current action and field values, so whatever is stored
     * here before loadData decides which request runs.
     */
    protected ComponentData mComponentData;
    /**
     * Source of field content values. While it is null, getContentValues returns null and
     * showEmptyView is allowed to switch to the empty view.
     */
    protected RESTHttpResponseFromJsonObject mItemMapper;
    /**
     * The process-wide default bus, so events posted by other components and pages reach this one
     * while it is registered.
     */
    protected EventBus mEventBus = EventBus.getDefault();
    /**
     * Computed in createContainerView as the usable screen size scaled by the theme factors. It is
     * also passed to the empty view, and stays 0 when there is no configuration.
     */
    protected int mWidth;
    protected int mHeight;
    protected View mComponentView;
    /**
     * Records which of the component view and the empty view is visible, so that a cross-fade only
     * happens on a real change of state.
     */
    protected boolean bComponentViewShowing = true;
    protected View mProgressView;
    protected FrameLayout mFrameLayout;
    protected View mEmptyView;

    //
    //************************************************************************
    //  PROPERTY ACCESSORS
    //************************************************************************
    //

    @Override
    public Fragment getFragment() {
        return this;
    }

    /**
     * Must be called before onCreate. onCreate copies this reference into the new ComponentData,
     * so a configuration set later is not seen by the loader.
     */
    @Override
    public void setConfiguration( ConfigRESTComponent configDataComponent ) {
        DebugLog.method( 7, configDataComponent );
        this.mComponentConfig = configDataComponent;
    }

    @Override
    public void onAttach( Activity activity ) {
        DebugLog.method( 7, activity );
        super.onAttach( activity );
        // Only a SmartModuleActivity is kept. Any other host leaves mSmartActivity null, and that
        // null is then what the helpers and error displays receive.
        if( activity instanceof SmartModuleActivity ) {
            this.mSmartActivity = (SmartModuleActivity) activity;
            mSmartActivity.supportInvalidateOptionsMenu();
        }
    }

    //
    //************************************************************************
    //  INHERITED METHODS
    //************************************************************************
    //

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        DebugLog.method( 7, savedInstanceState );
        super.onCreate( savedInstanceState );
        // A fresh ComponentData is built on each onCreate, so any action or field values from an
        // earlier instance are not carried over.
        this.mComponentData = new ComponentData();
        this.mComponentData.configDataComponent = mComponentConfig;
        final Bundle args = getArguments(); // Get arguments passed into this component.
        if( args != null ) {
            // The arguments are read under the keys "content_values" and "url_args". A missing key
            // leaves the matching field null, because getParcelable returns null for an absent
            // key.
            this.mComponentData.pageContentValues = (ContentValues) args.getParcelable( "content_values" );
            this.mComponentData.configDataRequestUrlArgs = (ConfigRESTRequestUrlArgs) args.getParcelable( "url_args" );
        }
        DebugLog.d( this.mComponentData.pageContentValues );
        DebugLog.d( this.mComponentData.configDataRequestUrlArgs );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Inflated without a parent, so the layout parameters of the layout's root are not
        // applied. The fragment manager attaches the returned view.
        final View view = inflater.inflate( R.layout.component_layout, null );
        this.mFrameLayout = (FrameLayout) view.findViewById( R.id.frameLayout );
        this.mProgressView = this.mFrameLayout.findViewById( R.id.progressBar );
        // The progress view stays hidden until startLoading fades it in.
        this.mProgressView.setVisibility( View.GONE );
        // The current mComponentView is passed as the fallback. Without a configuration it comes
        // back unchanged, so on first creation it stays null and nothing is added to the frame.
        this.mComponentView = createContainerView( inflater, container, savedInstanceState, this.mComponentView );
        if( this.mComponentView != null ) {
            ComponentUtilities.setupComponentTheme( this.mComponentView, this.mComponentData );
            this.mFrameLayout.addView( this.mComponentView );
        }
        this.mEmptyView = ComponentUtilities.createEmptyView( this.mSmartActivity, this.mFrameLayout, this, this.mWidth, this.mHeight, this.mComponentData );

        // The component view and the empty view are added after the progress view, so the progress
        // view is raised to draw above them.
        this.mFrameLayout.bringChildToFront( this.mProgressView );
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A sticky registration also delivers the most recent sticky events at once, so an event
        // posted before the fragment started can still reach it.
        this.mEventBus.registerSticky( this );
        // Posts a PageEvent of type 2 that carries this component's id both as the sender and in
        // its data.
        this.mEventBus.post( new PageEvent( getComponentId(),
                2,
                new PageEvent.PageEventData( getComponentId() ) ) );
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop so that no bus events arrive while the fragment is
        // stopped.
        this.mEventBus.unregister( this );
        super.onStop();
    }

    /**
     * Handles a component event posted on the event bus.
     * <p/>
     * Determines whether the event concerns this component and, if so, loads data, dismisses the page,
     * forwards content values, deletes, submits or resets as the event type requires.
     * <p/>
     *
     * @param event The event to be processed.
     * @see ComponentUtilities#processEvent(ComponentEvent, String)
     * @see ComponentUtilities#getLoadConfigDataAction(ConfigRESTComponent)
     */
    @Override
    public void onEventMainThread( ComponentEvent event ) {
        DebugLog.method( 7, event, AppUtility.getThreadInfo() );
        if( event != null ) {
            switch( event.type ) {
                case 0:
                    if( this.mComponentData != null ) {
                        // The load action is taken from the configuration before the target check,
                        // so it is stored even when the event turns out not to be for this
                        // component.
                        this.mComponentData.configDataAction = ComponentUtilities.getLoadConfigDataAction( this.mComponentData.configDataComponent );
                        if( ComponentUtilities.processEvent( event, getComponentId() ) )
                            loadData();
                    }
                    break;
                case 2:
                    // Type 2 dismisses the page without calling processEvent, unlike the other
                    // cases.
                    dismissPage();
                    break;
                case 3:
                    if( this.mComponentData != null && ComponentUtilities.processEvent( event, getComponentId() ) ) {
                        // The action comes from the event's data. The reply is a type 3 event with
                        // this component as sender, and it carries the original sender's id and
                        // the current field values.
                        this.mComponentData.configDataAction = (ConfigRESTAction) event.getData().object;
                        final ContentValues contentValues = getContentValues();
                        final ComponentEvent.ComponentEventData data = new ComponentEvent.ComponentEventData( event.senderId, contentValues );
                        final ComponentEvent componentEvent = new ComponentEvent( getComponentId(), 3, data );
                        this.mEventBus.post( componentEvent );
                    }
                    break;
                case 4:
                    if( this.mComponentData != null ) {
                        if( ComponentUtilities.processEvent( event, getComponentId() ) )
                            processDeleteAction();
                    }
                    break;
                case 5:
                    if( this.mComponentData != null ) {
                        if( ComponentUtilities.processEvent( event, getComponentId() ) ) {
                            // Nothing happens when the configuration defines no submit action.
                            // Otherwise the action and a snapshot of the field values are stored
                            // before loadData so that the loader sends them.
                            final ConfigRESTAction submitAction = ComponentUtilities.getSubmitConfigDataAction( mComponentConfig );
                            if( submitAction != null ) {
                                this.mComponentData.configDataAction = submitAction;
                                this.mComponentData.componentContentValues = getContentValues();
                                // The submit runs only when the canvas reports every required
                                // field as filled. Otherwise an error message is shown and no
                                // request is made.
                                if( mCanvasView.requiredFieldsReady() ) {
                                    loadData();
                                } else {
                                    AppUtility.showError( this.mSmartActivity, R.string.Please_fill_all_fields );
                                }
                            }
                        }
                    }
                    break;
                case 6:
                    if( this.mComponentData != null ) {
                        if( ComponentUtilities.processEvent( event, getComponentId() ) )
                            reset();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Take responsibility for the execution of a DELETE action.
     * <p/>
     *
     * @see ComponentUtilities#getDeleteConfigDataAction(ConfigRESTComponent, String)
     */
    @Override
    public void processDeleteAction() {
        // The delete action is looked up under "DELETE", and a null result means no delete is
        // configured, so nothing runs. It writes into mComponentData, which onCreate creates.
        final ConfigRESTAction deleteAction = ComponentUtilities.getDeleteConfigDataAction( mComponentConfig, "DELETE" );
        if( deleteAction != null ) {
            this.mComponentData.configDataAction = deleteAction;
            this.mComponentData.componentContentValues = getContentValues();
            loadData();
        }
    }

    /**
     * Obtain the unique ID of this component.
     * <p/>
     *
     * @return The ID to use to identify this component.
     */
    @Override
    public String getComponentId() {
        // Derived from mComponentData, so the id is only meaningful once onCreate has built it
        // with the configuration.
        return ComponentUtilities.getComponentId( this.mComponentData );
    }

    @Override
    public void startLoading() {
        // Guarded because both views exist only after onCreateView. The progress view is brought
        // to the front again so that it covers the other children while it fades in.
        if( this.mFrameLayout != null && this.mProgressView != null ) {
            this.mFrameLayout.bringChildToFront( this.mProgressView );
            AnimationUtilities.fadeIn( mProgressView );
        }
    }

    @Override
    public void stopLoading() {
        // Fades the progress view out after every load outcome, including errors, which call it
        // through dataLoadError and dataUploadError.
        AnimationUtilities.fadeOut( mProgressView );
    }

    @Override
    public void showEmptyView() {
        // Switches to the empty view only from the component view, only when an empty view exists,
        // and only while no item mapper is set. Flipping the flag stops a second call from fading
        // again.
        if( this.bComponentViewShowing && this.mEmptyView != null && this.mItemMapper == null ) {
            AnimationUtilities.crossFade( this.mEmptyView, this.mComponentView );
            this.bComponentViewShowing = false;
        }
    }

    @Override
    public void showComponentView() {
        // The reverse of showEmptyView. It acts only when the empty view is showing, and it
        // restores the component view.
        if( !this.bComponentViewShowing && this.mEmptyView != null ) {
            AnimationUtilities.crossFade( this.mComponentView, this.mEmptyView );
            this.bComponentViewShowing = true;
        }
    }

    @Override
    abstract public void reset();

    /**
     * Clears the data in the form; called when an input component is dismissed after a POST request.
     */
    public abstract void clear();

    /**
     * Subclass responsibility to properly bind the data to the visual presentation model.
     * <p/>
     *
     * @param data The data that has been completely processed into the ComponentData event that is prepared to be assigned to UI elements.
     */
    protected abstract void bindData( ComponentData data );

    /**
     * Indicate to the framework that this component represents data input, opposed to display only.
     * <p/>
     * By default, our components are assumed to be only display.
     *
     * @return false
     */
    protected boolean isInputComponent() {
        // dismissPage reads this flag to decide whether to clear the form after a POST, and it is
        // also passed on when the page is dismissed.
        return false;
    }

    /**
     * The progress view is stopped before the upload error message is shown, so the spinner does
     * not stay on over the error.
     */
    protected void dataUploadError() {
        DebugLog.method( 7 );
        stopLoading();
        AppUtility.showError( this.mSmartActivity, R.string.rest_data_upload_error );
    }

    protected void dataLoadError() {
        DebugLog.method( 7 );
        stopLoading();
        AppUtility.showError( this.mSmartActivity, R.string.rest_data_load_error );
    }

    @Override
    public void loadData() {
        DebugLog.method( 7 );
        // initLoader with id 0 reuses a loader that is still alive, and forceLoad makes it run
        // even if it has already delivered a result. Because onLoadFinished destroys the loader,
        // the next call normally gets a new loader built from the current ComponentData.
        final Loader<Object> loader = getLoaderManager().initLoader( 0, null, this );
        loader.forceLoad(); // Force the loader to run and deliver its results.
    }

    @Override
    public Loader<Object> onCreateLoader( int id, Bundle args ) {
        // The loader is built from mComponentData, so the action and content values stored before
        // loadData decide what the request does.
        return ComponentUtilities.getDataLoader( this, id, this.mComponentData );
    }

    @Override
    public void onLoadFinished( Loader<Object> loader, Object data ) {
        DebugLog.method( 7, loader, data );
        if( loader != null ) { // Only do something if the loader still exists.
            switch( loader.getId() ) {
                case 0:
                    // The loader is destroyed first so that the next loadData creates a new one
                    // through onCreateLoader instead of reusing this finished one.
                    getLoaderManager().destroyLoader( 0 );
                    stopLoading();
                    showComponentView();
                    if( data instanceof ComponentData ) {
                        final ComponentData cd = (ComponentData) data;
                        if( ComponentUtilities.isSuccessfulTransaction( cd ) ) {
                            // For a plain load, such as one whose action type is not SUBMIT,
                            // DISMISS or DELETE, checkConfigDataAction returns false and the
                            // successful data goes to bindData. For a handled action the status
                            // code is reported here.
                            if( !checkConfigDataAction( cd ) ) {
                                bindData( cd );
                            } else {
                                ResponseCodeHandler.processResponseStatusCode( getActivity(), cd.responseStatusCode );
                            }
                        } else {
                            // When the failed action was not already handled, an authentication
                            // error is tried first, and only if that is not handled is the status
                            // code reported.
                            if( !checkConfigDataAction( cd ) ) {
                                final boolean handledAuthError = ComponentUtilities.handleAuthenticationError( this.mSmartActivity, this.mComponentData, this.mEventBus );
                                if( !handledAuthError ) {
                                    ResponseCodeHandler.processResponseStatusCode( getActivity(), cd.responseStatusCode );
                                }
                            }
                        }
                    } else {
                        // A result that is not a ComponentData is treated as a failed load.
                        dataLoadError();
                    }
                    // Called after every outcome of this loader, but it only switches views when
                    // no item mapper is set.
                    showEmptyView();
                    break;
            }
        }
    }

    /**
     * Determines whether the current action is a SUBMIT, DISMISS or DELETE action rather than a plain load,
     * and handles it: on success the page is dismissed, otherwise the error is processed.
     * <p>
     * @param cd The ComponentData that has been processed by the Loader.
     * @return true if the action was handled here; otherwise, false and the component should show the loaded data.
     */
    private boolean checkConfigDataAction( final ComponentData cd ) {
        DebugLog.method(5, cd);
        boolean bReturned = false;
        // Without a stored action or action type there is nothing to handle, so false is returned
        // and the caller binds the data.
        if( this.mComponentData != null && this.mComponentData.configDataAction != null && this.mComponentData.configDataAction.actionType != null ) {
            switch( this.mComponentData.configDataAction.actionType ) {
                case "SUBMIT":
                case "DISMISS":
                case "DELETE":
                    if( ComponentUtilities.isSuccessfulTransaction( cd ) ) {
                        // On success only SUBMIT reports the response status code before
                        // dismissing, while DISMISS and DELETE just dismiss.
                        if( "SUBMIT".equals( this.mComponentData.configDataAction.actionType ) ) {
                            ResponseCodeHandler.processResponseStatusCode( getActivity(), cd.responseStatusCode );
                        }
                        dismissPage();
                    } else {
                        final boolean handledAuthError = ComponentUtilities.handleAuthenticationError( this.mSmartActivity, this.mComponentData, this.mEventBus );
                        if( !handledAuthError ) {
                            ResponseCodeHandler.processResponseStatusCode( getActivity(), cd.responseStatusCode );
                        }
                    }
                    // True for all three action types, whether the transaction succeeded or
                    // failed, so the caller never binds their data.
                    bReturned = true;
                    break;
                default:
                    break;
            }
        }
        DebugLog.method(6, bReturned);
        return bReturned;
    }

    @Override
    public void onLoaderReset( Loader<Object> loader ) {
        DebugLog.method( 7, loader );
        stopLoading();
        // Only a loader that had started, and has id 0, is reported as a load error. Any reset
        // still stops the progress view first.
        if( loader != null && loader.isStarted() ) {
            switch( loader.getId() ) {
                case 0:
                    dataLoadError();
                    break;
            }
        }
    }

    @Override
    public void onClick( View view ) {
        DebugLog.method( 7, view );
        // Only views that implement ViewInterface are forwarded, together with a snapshot of the
        // current field values.
        if( view instanceof ViewInterface ) {
            final ViewInterface vi = (ViewInterface) view;
            ComponentUtilities.processClick( this.mSmartActivity, this, vi, this.mComponentData, getContentValues(), this.mEventBus );
        }
    }

    @Override
    public void performClickAction( ComponentConstants.ComponentType buttonType, ConfigRESTActionTriggers actionTriggers ) {
        DebugLog.method( 7, buttonType, actionTriggers );
        // The actionTriggers may be null; the component configuration's triggers are then used, if there is a configuration.
        ConfigRESTActionTriggers triggers = actionTriggers;
        if( this.mComponentConfig != null && triggers == null ) {
            triggers = this.mComponentConfig.actionTriggers;
        }
        if( triggers != null ) {
            final ConfigRESTAction action = ComponentUtilities.getClickAction( buttonType, triggers );
            if( action != null ) {
                // The action and field values are stored before branching, so both the loader and
                // goToPage see the chosen action.
                this.mComponentData.configDataAction = action;
                this.mComponentData.componentContentValues = getContentValues();
                DebugLog.d( this.mComponentData );
                // REST, SUBMIT and DELETE go through the loader, but only after the
                // required-fields check. GOTO navigates, DISMISS closes the page, and any other
                // type is ignored.
                switch( action.actionType ) {
                    case "REST":
                    case "SUBMIT":
                    case "DELETE":
                        if( mCanvasView.requiredFieldsReady() ) {
                            loadData();
                        } else {
                            AppUtility.showError( this.mSmartActivity, R.string.Please_fill_all_fields );
                        }
                        break;
                    case "GOTO":
                        ComponentUtilities.goToPage( this.mComponentData, this.mEventBus );
                        break;
                    case "DISMISS":
                        dismissPage();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public ContentValues getContentValues() {
        DebugLog.method( 7 );
        // Returns null while no item mapper is set, and callers then store or send null as the
        // field values.
        return this.mItemMapper != null ? this.mItemMapper.getFieldsContentValues() : null;
    }

    @Override
    public ContentValues getArgumentContentValues() {
        DebugLog.method( 7 );
        // Gives the same result as getContentValues, taken from the same item mapper.
        return this.mItemMapper != null ? this.mItemMapper.getFieldsContentValues() : null;
    }

    @Override
    public View getCanvas() {
        // Delegates to the canvas that createContainerView created, so it depends on a
        // configuration having been present at that time.
        return this.mCanvasView.getCanvas();
    }

    //
    //************************************************************************
    //  HELPER METHODS
    //************************************************************************
    //

    private void dismissPage() {
        DebugLog.method( 7 );
        // The form is cleared only for an input component whose current action sends a POST
        // request. The dismissal itself then happens in every case.
        if( isInputComponent()
                && this.mComponentData != null
                && this.mComponentData.configDataAction != null
                && this.mComponentData.configDataAction.httpRequest != null
                && "POST".equals( this.mComponentData.configDataAction.httpRequest.requestVerb ) ) {
            clear();
        }
        ComponentUtilities.dismissPage( this.mEventBus, getComponentId(), isInputComponent() );
    }

    protected View createContainerView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState, View view ) {
        DebugLog.method( 7, inflater, container, savedInstanceState, view );
        // Without a configuration, the passed-in view is returned unchanged and the width and
        // height are not set.
        if( this.mComponentConfig != null ) {
            this.mWidth = AppConstants.USABLE_WIDTH;
            this.mHeight = AppConstants.USABLE_HEIGHT;

            if( this.mComponentConfig.componentTheme != null ) {
                // The usable size is scaled by the theme factors. For example, a usable width of
                // 1000 and a theme width of 0.5 give 500; fractional products are narrowed back to
                // int by the compound assignment.
                this.mWidth *= this.mComponentConfig.componentTheme.width;
                this.mHeight *= this.mComponentConfig.componentTheme.height;
            }
            //
            // Create the canvas with an empty (transparent) drawable as background.
            //
            this.mCanvasView = CanvasViewFactory.getView( this.mSmartActivity,
                                                    this.mComponentConfig,
                                                    this.mComponentData.pageContentValues,
                                                    this.mWidth,
                                                    this.mHeight,
                                                    new ColorDrawable( Color.TRANSPARENT ),
                                                    true );
            // Registers this fragment as the click listener, so canvas buttons reach onClick,
            // which forwards ViewInterface views to ComponentUtilities.processClick.
            this.mCanvasView.setButtonListeners( this );
            // The canvas supplies the view that onCreateView themes and adds to the frame.
            view = this.mCanvasView.getView();
        }
        return view;
    }
}
