package com.lormeno.mobileapp.components.framework;

import android.content.ContentValues;

/**
 * A component whose views are a form: its content values are the loaded values with the form's
 * values over them.
 */
public class InputComponent extends DisplayComponent {

    @Override
    protected boolean isInputComponent() {
        return true;
    }

    @Override
    public ContentValues getContentValues() {
        // A new object is built on every call, so changes a caller makes do not reach the loaded
        // values.
        final ContentValues values = new ContentValues();
        final ContentValues loaded = super.getContentValues();
        if( loaded != null ) {
            values.putAll( loaded );
        }
        if( this.mCanvasView != null ) {
            // The form values go in last, so they win over loaded values with the same key.
            // Without a canvas, only the loaded values are returned.
            values.putAll( this.mCanvasView.getContentValues() );
        }
        return values;
    }
}
