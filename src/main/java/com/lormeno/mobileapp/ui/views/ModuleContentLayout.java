package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The module area's view_content: a RelativeLayout in which a fragment view inflated with no
 * parent, and so with no layout params, fills the area as its layout's match_parent root asks.
 */
public class ModuleContentLayout extends RelativeLayout {

	public ModuleContentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Replaces RelativeLayout's WRAP_CONTENT default, which would shrink a child that has no
		// params to the size of its content.
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
}
