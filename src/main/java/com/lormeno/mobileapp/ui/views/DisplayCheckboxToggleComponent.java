package com.lormeno.mobileapp.ui.views;

import android.content.Context;

/**
 * Checkbox that only shows a state set from data; it does not toggle when clicked.
 */
public class DisplayCheckboxToggleComponent extends CheckboxToggleComponent {

    public DisplayCheckboxToggleComponent(Context context, String dataType, String mboid, int width, int height) {
        super(context, dataType, mboid, width, height);
    }

    @Override
    protected OnClickListener getClickListener() {
        // With no listener, a click leaves the state as it was last set from data.
        return null;
    }
}
