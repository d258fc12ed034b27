package com.lormeno.mobileapp.components.framework;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.FrameLayout;

import com.lormeno.mobileapp.components.framework.events.ComponentEvent;
import com.lormeno.mobileapp.components.framework.events.PageEvent;
import com.lormeno.mobileapp.components.httpRequest.restHttp.RESTContentRequest;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAction;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTEmptyComponent;
import com.lormeno.mobileapp.pages.BaseLoader;
import com.lormeno.mobileapp.ui.canvas.BaseAbstractView;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Helpers of BaseComponent: the actions of its configuration, its data loader and the events it
 * posts to its page.
 */
public final class ComponentUtilities {

    /**
     * Static helpers only; never instantiated.
     */
    private ComponentUtilities() {
    }

    /**
     * Null when data or its configuration is missing.
     */
    public static String getComponentId( ComponentData data ) {
        return ( data != null && data.configDataComponent != null ) ? data.configDataComponent.componentId : null;
    }

    /**
     * True when the event is for every component or names this one, and another sent it.
     */
    public static boolean processEvent( ComponentEvent event, String componentId ) {
        // Events a component sent itself are ignored, comparing ids without case. A null
        // componentId skips this check.
        if( event == null || ( componentId != null && componentId.equalsIgnoreCase( event.senderId ) ) ) {
            return false;
        }
        final ComponentEvent.ComponentEventData data = event.getData();
        // Null data or a blank target id means a broadcast. A named target must equal componentId
        // ignoring case, so a component with a null id only gets broadcasts.
        return data == null || !AppUtility.isValidString( data.componentId ) || data.componentId.equalsIgnoreCase( componentId );
    }

    public static ConfigRESTAction getLoadConfigDataAction( ConfigRESTComponent component ) {
        // The first action under the "LOAD" trigger, whatever its type.
        return ( component != null && component.actionTriggers != null ) ? component.actionTriggers.getAction( "LOAD", null ) : null;
    }

    public static ConfigRESTAction getSubmitConfigDataAction( ConfigRESTComponent component ) {
        // SUBMIT is found by action type under any trigger, the same way as DELETE, not by trigger
        // name.
        return getDeleteConfigDataAction( component, "SUBMIT" );
    }

    /**
     * The component's first action of the given type, under any trigger.
     */
    public static ConfigRESTAction getDeleteConfigDataAction( ConfigRESTComponent component, String actionType ) {
        return ( component != null && component.actionTriggers != null ) ? component.actionTriggers.getAction( null, actionType ) : null;
    }

    /**
     * The action of a click on a button: the first one under a trigger named after the button type
     * (as "btn_save"), else the first "CLICK" action.
     */
    public static ConfigRESTAction getClickAction( ComponentConstants.ComponentType buttonType, ConfigRESTActionTriggers triggers ) {
        if( triggers == null ) {
            return null;
        }
        // The enum constant's name is used as the trigger name, for example btn_save.
        final ConfigRESTAction action = ( buttonType != null ) ? triggers.getAction( buttonType.name(), null ) : null;
        return ( action != null ) ? action : triggers.getAction( "CLICK", null );
    }

    public static boolean isSuccessfulTransaction( ComponentData data ) {
        // Only 2xx counts as success: 200 through 299. A 304, a 401 or a 0 is a failure.
        return data != null && data.responseStatusCode >= HttpURLConnection.HTTP_OK && data.responseStatusCode < HttpURLConnection.HTTP_MULT_CHOICE;
    }

    /**
     * Sends the component's current action: its HTTP request with the page values in the URL and
     * the component values as body. The ComponentData comes back with the status code and response;
     * an action without a request succeeds at once, and no answer at all gives null.
     */
    public static Loader<Object> getDataLoader( Fragment fragment, int id, final ComponentData data ) {
        DebugLog.method( 7, fragment, id, data );
        // The fragment must be attached, because its activity is the loader's context.
        return new BaseLoader( fragment.getActivity() ) {
            @Override
            public Object loadInBackground() {
                // The loader writes its results into the same ComponentData object the caller
                // passed in.
                final ConfigRESTAction action = data.configDataAction;
                // Cleared so that an answer from an earlier run is never bound again.
                data.responseJson = null;
                if( action == null || action.httpRequest == null ) {
                    // With no request to make, the code reports 200 so that callers take the
                    // success path.
                    data.responseStatusCode = HttpURLConnection.HTTP_OK;
                    return data;
                }
                final RESTContentRequest request = new RESTContentRequest( getContext(), action.httpRequest, data.pageContentValues, data.componentContentValues );
                data.responseJson = request.makeRequest();
                if( data.responseJson == null ) {
                    // A null result means no answer came; responseStatusCode keeps its previous
                    // value.
                    return null;
                }
                data.responseStatusCode = data.responseJson.respCode;
                return data;
            }
        };
    }

    public static void setupComponentTheme( View view, ComponentData data ) {
        // The view keeps its own background unless the theme gives a color.
        if( data.configDataComponent != null && AppUtility.isValidString( data.configDataComponent.componentTheme.colorBg ) ) {
            view.setBackgroundColor( ColorUtils.parseMCDColor( data.configDataComponent.componentTheme.colorBg ) );
        }
    }

    /**
     * Adds the hidden view of the component's "emptyComponent" to the frame.
     *
     * @return the view, or null when the component has none
     */
    public static View createEmptyView( Activity activity, FrameLayout frameLayout, View.OnClickListener listener, int width, int height, ComponentData data ) {
        final ConfigRESTEmptyComponent emptyComponent = ( data.configDataComponent != null ) ? data.configDataComponent.emptyComponent : null;
        if( emptyComponent == null ) {
            return null;
        }
        final BaseAbstractView emptyView = new BaseAbstractView( activity, null, emptyComponent, width, height,
                new ColorDrawable( ColorUtils.parseMCDColor( emptyComponent.theme.colorBg ) ) );
        emptyView.setButtonListeners( listener );
        // The view is added hidden and stays GONE until something makes it visible.
        emptyView.setVisibility( View.GONE );
        frameLayout.addView( emptyView );
        return emptyView;
    }

    /**
     * Runs the action a clicked view has, or else tells the page about the click.
     */
    public static void processClick( Activity activity, BaseComponent component, ViewInterface view, ComponentData data, ContentValues contentValues, EventBus eventBus ) {
        ComponentConstants.ComponentType buttonType;
        try {
            // The view's data type must be the exact name of an enum constant. Other text throws
            // IllegalArgumentException and null throws NullPointerException; both give unknown.
            buttonType = ComponentConstants.ComponentType.valueOf( view.getDataType() );
        } catch( IllegalArgumentException | NullPointerException e ) {
            buttonType = ComponentConstants.ComponentType.unknown;
        }
        // The view's own triggers come first. The component's triggers are used only when the view
        // has none.
        final ConfigRESTActionTriggers triggers = ( view.getActionTriggers() != null ) ? view.getActionTriggers()
                : ( data.configDataComponent != null ? data.configDataComponent.actionTriggers : null );
        if( getClickAction( buttonType, triggers ) != null ) {
            component.performClickAction( buttonType, view.getActionTriggers() );
        } else {
            // With no action for the click, the page gets the component's canvas and values and
            // handles it.
            final List<View> layoutList = new ArrayList<View>();
            layoutList.add( component.getCanvas() );
            final String componentId = getComponentId( data );
            eventBus.post( new PageEvent( componentId, 5, new PageEvent.PageClickData( componentId, contentValues, view, layoutList ) ) );
        }
    }

    /**
     * Asks the page to open the target of the current GOTO action with the component's values.
     */
    public static void goToPage( ComponentData data, EventBus eventBus ) {
        final String componentId = getComponentId( data );
        // Needs a current action. Its id is the page or module to open.
        final ConfigRESTAction action = data.configDataAction;
        // Type 0 opens a page. When the action has httpRequestArgs, the page values are narrowed
        // to those keys.
        eventBus.post( new PageEvent( componentId, 0, new PageEvent.PageEventData( action.id, componentId, data.componentContentValues, action.httpRequestArgs ) ) );
    }

    /**
     * An input component's page always closes; another stays when it was opened from a tab or the flyout.
     */
    public static void dismissPage( EventBus eventBus, String componentId, boolean isInputComponent ) {
        // Type 3 always dismisses the page. Type 6 keeps a page opened from a tab or the flyout.
        eventBus.post( new PageEvent( componentId, isInputComponent ? 3 : 6, new PageEvent.PageEventData( componentId ) ) );
    }

    /**
     * On a 401 answer asks the page to sign in again.
     *
     * @return true when the error was an authentication error
     */
    public static boolean handleAuthenticationError( Activity activity, ComponentData data, EventBus eventBus ) {
        // Only a 401 triggers this. A 403 or any other code returns false and posts nothing.
        if( data == null || data.responseStatusCode != HttpURLConnection.HTTP_UNAUTHORIZED ) {
            return false;
        }
        final String componentId = getComponentId( data );
        eventBus.post( new PageEvent( componentId, 4, new PageEvent.PageEventData( componentId ) ) );
        return true;
    }
}
