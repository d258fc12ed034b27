package com.lormeno.mobileapp.components.framework;

import android.content.ContentValues;

import com.lormeno.mobileapp.components.httpRequest.restHttp.RESTResponseJson;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAction;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArgs;

/**
 * What a component's loader works from (configuration, page values, current action and the values
 * to send) and what it hands back (status code and response).
 */
public class ComponentData {
    public ConfigRESTComponent configDataComponent;
    public ContentValues pageContentValues;
    public ConfigRESTRequestUrlArgs configDataRequestUrlArgs;
    /**
     * The action the loader sends. A null action, or one without an HTTP request, counts as an
     * immediate success.
     */
    public ConfigRESTAction configDataAction;
    public ContentValues componentContentValues;
    /**
     * The loader sets 200 when there is no request to make. When no answer comes at all, the
     * earlier value is left in place.
     */
    public int responseStatusCode;
    /**
     * The loader clears this at the start of every run.
     */
    public RESTResponseJson responseJson;
}
