package com.lormeno.mobileapp.components.framework;

import android.os.Bundle;

import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Makes the component for a component configuration: an InputComponent for "input" components,
 * a DisplayComponent for the others.
 */
public abstract class ComponentFactory {

    /**
     * @return the configured component, with an empty arguments bundle; null without a configuration
     */
    public static Component getComponent( ConfigRESTComponent configDataComponent ) {
        DebugLog.method( 7, configDataComponent );
        if( configDataComponent == null ) {
            return null;
        }
        // The type match ignores case. Any other type, or a null one, gives a DisplayComponent.
        final BaseComponent component = "input".equalsIgnoreCase( configDataComponent.componentType ) ? new InputComponent() : new DisplayComponent();
        component.setConfiguration( configDataComponent );
        // Each new component starts with its own empty bundle, set right after the configuration.
        component.setArguments( new Bundle() );
        return component;
    }
}
