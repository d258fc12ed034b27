package com.lormeno.mobileapp.components.framework;

import android.content.ContentValues;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lormeno.mobileapp.components.framework.events.ComponentEvent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.ui.views.ComponentConstants;

/**
 * A component of a page: a fragment that loads its data from a REST service and shows it.
 */
public interface Component {
    Fragment getFragment();

    /**
     * ComponentFactory calls this before setting the arguments bundle.
     */
    void setConfiguration( ConfigRESTComponent configDataComponent );

    /**
     * Receives the component events posted on the EventBus.
     */
    void onEventMainThread( ComponentEvent event );

    void processDeleteAction();

    String getComponentId();

    void startLoading();

    void stopLoading();

    void showEmptyView();

    void showComponentView();

    /**
     * Puts the shown values back as they were loaded.
     */
    void reset();

    void loadData();

    /**
     * processClick passes the view's own triggers here, which may be null.
     */
    void performClickAction( ComponentConstants.ComponentType buttonType, ConfigRESTActionTriggers actionTriggers );

    /**
     * The values the component sends and hands on, or null before it has data.
     */
    ContentValues getContentValues();

    ContentValues getArgumentContentValues();

    /**
     * The root view of the component; processClick hands it to the page as the only entry of the
     * click event's layout list.
     */
    View getCanvas();
}
