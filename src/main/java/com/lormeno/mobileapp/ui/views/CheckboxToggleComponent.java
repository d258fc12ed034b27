/*
 * A checkbox toggle that shows a checked or unchecked image and flips through the inherited
 * toggle() on each click. It takes its state from string data and reports itself ready when it is
 * optional or checked.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class CheckboxToggleComponent extends ToggleComponent {

    public CheckboxToggleComponent(Context context, String dataType) {
		super(context, dataType);
	}

	public CheckboxToggleComponent(Context context, String dataType, String mboid, int width, int height) {
		super(context, dataType, mboid, width, height);
	}

   
	public CheckboxToggleComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckboxToggleComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init() {
		super.init();
		
		// Every click calls the inherited toggle().
		setOnClickListener(getClickListener());
	}

	@Override
	protected void initializeComponent() {
		
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "intializeComponent()", "---");
		}
		
		// Starts with the unchecked image; setToggled swaps it to the checked one.
		setupImage(R.drawable.checkbox_false, true, false);
	}

	@Override
	public void setToggled(boolean toggled) {
		
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "setToggled()", toggled, "---");
		}
		
		mToggled = toggled;

        DebugLog.d(mToggled);

		if (mToggled) {
			setupImage(R.drawable.checkbox_true, true, false);
		} else {
			setupImage(R.drawable.checkbox_false, true, false);
		}
	}

	@Override
	public boolean dataReady() {
		// An optional box is always ready. A required box is ready only when checked, so required
		// and unchecked gives false.
		return ((!mRequired) || (mToggled)); 
	}

    /**
     * Left empty, so the inherited stretch setting never changes how the checkbox image is scaled.
     */
    @Override
    protected void setStretchImage(boolean stretchImage) {
        // The checkbox image keeps its own scaling.
    }

	protected OnClickListener getClickListener() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "getClickListener()", "---");
		}
		
		return new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (DebugLog.isInDebugMode()) {
					DebugLog.v("+++", "onClick()", "---");
				}
				
				toggle();
			}
			
		};
	}
	
	@Override
	protected void updateComponentData(Object data) {

		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "updateComponentData()", data, "---");
		}
		
		super.updateComponentData(data);
		
        // Any String other than "true", in any letter case, unchecks the box. Non-String data
        // leaves the state unchanged.
        if (data instanceof String) {
        	setToggled("true".equalsIgnoreCase((String) data));
        }
	}

}
