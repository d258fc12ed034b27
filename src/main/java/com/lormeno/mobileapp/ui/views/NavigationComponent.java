package com.lormeno.mobileapp.ui.views;

import android.content.Context;

import com.lormeno.mobileapp.global.AppConstants;

/**
 * Navigation menu item: a button with an icon whose theme sizes are fractions of the usable screen,
 * and which shows its selected colors while toggled.
 */
public class NavigationComponent extends ButtonComponent {

    private boolean mToggled;

    public NavigationComponent(Context context, String dataType) {
        // There is no mboid. The usable screen size is the base against which theme size fractions
        // are taken.
        super(context, dataType, null, AppConstants.USABLE_WIDTH, AppConstants.USABLE_HEIGHT);
    }

    @Override
    public void setIconResource(int resourceId) {
        setupImage(resourceId, true, false);
    }

    @Override
    public void setToggled(boolean toggled) {
        // isToggled answers from this field, not from the button's selected state.
        mToggled = toggled;
        setButtonSelected(toggled);
    }

    @Override
    public boolean isToggled() {
        return mToggled;
    }
}
