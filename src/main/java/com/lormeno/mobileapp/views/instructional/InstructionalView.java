/*
 * Shows one page of an instructional sequence, either for a module (set up by module id) or for
 * the app's own instructions (set up by page index). setViewConfigData takes the view data from
 * the module config when there is one; otherwise it builds a config from the stored app
 * instruction JSON and picks the page by index. Next and prev clicks move the activity's
 * instructional ViewPager. Done removes the instructional fragment, re-enables the nav tabs inside
 * a module activity unless a Gimbal opt-in fragment is present, and records completion in app
 * preferences.
 */
package com.lormeno.mobileapp.views.instructional;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.views.SmartCustomViewBase;
import com.lormeno.mobileapp.views.optIn.GimbalOptInView;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class InstructionalView extends SmartCustomViewBase implements View.OnClickListener {

    // ===========================================================
    // Constants
    // ===========================================================

    private static final String KEY_VIEW_INDEX = "view_index";

    // ===========================================================
    // Fields
    // ===========================================================

    private int mViewIndex;

    // ===========================================================
    // Constructors, Factories
    // ===========================================================

    public static InstructionalView newInstance(String mboId) {
        // Only the module id is stored under "key_mboId"; no index is stored, so mViewIndex stays
        // 0 if the app-config path in setViewConfigData is taken.
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        InstructionalView frag = new InstructionalView();
        frag.setArguments(args);
        return frag;
    }

    public static InstructionalView newInstance(int viewIndex) {
        // Used for the app's instructions: the index picks an entry of appInstructionsViewData,
        // e.g. newInstance(2) shows the third entry.
        Bundle args = new Bundle();
        args.putInt(KEY_VIEW_INDEX, viewIndex);
        InstructionalView frag = new InstructionalView();
        frag.setArguments(args);
        return frag;
    }

    // ===========================================================
    // ViewBase life cycle
    // ===========================================================

    @Override
    protected void setViewConfigData() {
        // With module config present, the stored index plays no part and the single
        // instructionalViewData entry is used.
        if (mConfigData != null)
            mViewData = mConfigData.views.instructionalViewData;
        else {
            // no module config: use the app's instruction module config
            JSONObject jo = AppConfigDataPrefs.getInstance(mSmartActivity).getInstructionModuleConfigJO();
            // With no stored app instruction JSON, mViewData is left as it was.
            if (jo != null) {
                mConfigData = new ConfigJsonDCMData(jo, false);
                Bundle args = getArguments();
                // Without the key, mViewIndex keeps its current value, which is 0 on a fresh
                // instance.
                if ((args != null) && args.containsKey(KEY_VIEW_INDEX))
                    mViewIndex = args.getInt(KEY_VIEW_INDEX);
                // The index must lie within appInstructionsViewData.
                mViewData = mConfigData.views.appInstructionsViewData[mViewIndex];
            }
        }
    }

    // ===========================================================
    // Event handling
    // ===========================================================

    @Override
    protected void handleOnClick(ViewInterface component) {
        if (component == null)
            return;
        ComponentConstants.ComponentType buttonType = getButtonType(component);
        switch (buttonType) {
            case btn_instr_next:
                // +1 moves to the next page; prev passes -1 to the same helper.
                handleViewPaging(1);
                break;

            case btn_instr_prev:
                handleViewPaging(-1);
                break;

            case btn_instr_done:
                handleInstrDoneBtn();
                break;

            default:
                break;
        }
    }

    // ===========================================================
    // Helper methods
    // ===========================================================

    private void handleInstrDoneBtn() {
        FragmentManager FM = mSmartActivity.getSupportFragmentManager();
        // Only inside a SmartModuleActivity are the nav tabs considered for re-enabling below.
        boolean inModuleActivity = getActivity() instanceof SmartModuleActivity;
        // A fragment added under the "InstructionalFragment" tag is removed directly; otherwise
        // the top back stack entry is popped at once.
        Fragment instructionFragment = FM.findFragmentByTag("InstructionalFragment");
        if (instructionFragment != null)
            FM.beginTransaction().remove(instructionFragment).commit();
        else
            FM.popBackStackImmediate();
        
        // check if there is an opt-in screen
        // if not, then we need to enable the nav tabs 

        if (inModuleActivity) {
        		// The opt-in fragment's tag decides which screen owns re-enabling the tab bar.
        		Fragment optIn = FM.findFragmentByTag(GimbalOptInView.GIMBAL_OPTIN_TAG);
        		if(optIn == null) {
        		// the opt-in fragment enables the tab bar when it completes,
        		// so only do this here if there is no opt-in fragment
        			
            mSmartActivity.enableNavTabBar();
        		}
        }
        
        // The key is per module, e.g. module id "42" gives "instructional_view_completed_42", so
        // each module's instructions are marked done separately.
        String preferenceKey;
        if (mMboId != null)
            // the "Done" was for a module's instructional view
            preferenceKey = String.format("instructional_view_completed_%s", mMboId);
        else
            // the "Done" was for the app block's instructional view
            preferenceKey = "instructional_appblock_completed";
        AppUtility.saveBoolToAppPrefs(mSmartActivity, preferenceKey, true);
    }

    private void handleViewPaging(int positionChange) {
        // Looked up in the activity's whole view hierarchy, not this fragment's; if no pager is
        // found the click does nothing.
        ViewPager ip = ((ViewPager) mSmartActivity.findViewById(R.id.instructional_pager));
        if (ip != null) {
            int position = ip.getCurrentItem();
            position += positionChange;
            // ViewPager clamps positions outside its adapter's range, so prev on the first page
            // stays there.
            ip.setCurrentItem(position);
        }
    }
    
    
}
