/*
 * Shows a component's loaded data by wrapping the response JSON and the page values in a mapper
 * and handing it to the canvas. Reset and clear go straight to the canvas.
 */
package com.lormeno.mobileapp.components.framework;

import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;

/**
 * A component that shows the data its REST service returns.
 */
public class DisplayComponent extends BaseComponent {

    @Override
    public void reset() {
        this.mCanvasView.resetContentValues();
    }

    @Override
    public void clear() {
        this.mCanvasView.clearContentValues();
    }

    @Override
    protected void bindData( ComponentData data ) {
        // With no response, the mapper gets null JSON instead of failing here.
        final Object json = ( data.responseJson != null ) ? data.responseJson.json : null;
        this.mItemMapper = new RESTHttpResponseFromJsonObject( json, data.pageContentValues );
        this.mCanvasView.setValues( this.mItemMapper );
    }
}
