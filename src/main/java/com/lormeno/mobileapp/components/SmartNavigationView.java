/*
 * Shows and hides a navigation container found by id in the module activity, together with a
 * gradient overlay and a list whose attached animation is replayed on show. Every operation treats
 * a container with no children as having nothing to show: it is neither toggled nor reported
 * visible. toggleVisibilityWhenNavigationViewVisible lets callers close the panel only when it is
 * open and learn whether they did.
 */
package com.lormeno.mobileapp.components;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class SmartNavigationView {
	private Activity mActivity;
	private RelativeLayout mNavigationRight, mNavigationGradient;
	private ListView mNavigationMenu;
	private Animation mAnimation;

	public SmartNavigationView(SmartModuleActivity sActivity) {
		this.mActivity = sActivity;
		mNavigationRight = (RelativeLayout) mActivity.findViewById(R.id.navigation_view);
		mNavigationGradient = (RelativeLayout) mActivity.findViewById(R.id.smartNavigationGradient);
		mNavigationMenu = (ListView) mActivity.findViewById(R.id.listView);
		
		DebugLog.d(mNavigationRight);
		DebugLog.d(((mNavigationRight != null) ? mNavigationRight.getChildCount() : "view is null"));
		DebugLog.d(((mNavigationRight != null) ? mNavigationRight.getVisibility() : "view is null"));
	}

	/**
	 * Hides and empties the container, returning true only if it had children to remove.
	 */
	public boolean removeAllViews() {
		boolean retVal = false;
		if (mNavigationRight != null) {
			if(mNavigationRight.getChildCount() > 0) {
				mNavigationRight.setVisibility(View.GONE);
				mNavigationRight.removeAllViews();
				retVal = true;
			}
		}
		return retVal;
	}

	/**
	 * Hiding sets the gradient INVISIBLE rather than GONE, so it keeps its layout space; showing
	 * also restarts the list animation.
	 */
	public void toggleVisibility() {
		DebugLog.method(7, mActivity);
		if (mNavigationRight != null) {
			if (mNavigationRight.getChildCount() > 0) {
				if (mNavigationRight.getVisibility() == View.VISIBLE) {
					mNavigationRight.setVisibility(View.GONE);
					if (mNavigationGradient != null) {
						mNavigationGradient.setVisibility(View.INVISIBLE);
					}
				} else {
					mNavigationRight.setVisibility(View.VISIBLE);
					if (mNavigationGradient != null) {
						mNavigationGradient.setVisibility(View.VISIBLE);
					}
					if(mNavigationMenu != null) {
						beginViewAnimation(mNavigationMenu);
					}
				}
			}
		}
	}

	public boolean toggleVisibilityWhenNavigationViewVisible() {
		if (getVisibility() == true) {
			toggleVisibility();
			return true;
		} else {
			return false;
		}
	}

	private boolean getVisibility() {
		DebugLog.method(7, mActivity);
		boolean retVal = false;
		if (mNavigationRight != null) {
			if (mNavigationRight.getChildCount() > 0 && mNavigationRight.getVisibility() == View.VISIBLE) {
				retVal = true;
			} 
		}
		return retVal;
	}
	
	/**
	 * The view's current animation is cached, so a later call can replay it even when the view no
	 * longer reports one.
	 */
	private void beginViewAnimation(View v) {
		Animation tempAnim = v.getAnimation();
		if(tempAnim != null) {
			mAnimation = tempAnim;
		}
		if (mAnimation != null) {
			v.startAnimation(mAnimation);
		}
	}
}
