package com.lormeno.mobileapp.modules.activitylauncher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;

/**
 * Base for modules that exist only to start another activity for a result, then leave the back
 * stack and pass any returned Intent to the subclass.
 */
public abstract class SmartModuleActivityLauncherBase extends SmartModuleBase {

	protected static final int DEFAULT_RESULT_CODE = 0;
	protected boolean mPopBackStack = true;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Subclasses can clear mPopBackStack to keep this module on the back stack after the
		// launched activity returns.
		if (mPopBackStack) {
			mSmartActivity.smartPopBackStackImmediate(true);
		}
		if (data != null) {
			activityReturnedData(data);
		} else {
			// No result data: close the activity if this module is the default landing module.
			String defaultModuleId = ModuleUtilities.getIdForDefaultLanding(mSmartActivity);
			// A null config id never matches, so only a configured default landing module closes
			// the whole activity.
			if ((defaultModuleId != null) && defaultModuleId.equals(mModuleConfigData.id)) {
				mSmartActivity.finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity is launched before super.onCreate() runs.
        Bundle args = getArguments();
        // An empty Bundle counts as no arguments, so doActivity() supplies its own.
        if (args != null && !args.isEmpty()) {
        	// Passing Bundle back to doActivity as arguments.
        	doActivity(args);
        } else {
        	doActivity();
        }
    	// Set before super.onCreate() so the base class sees the launch already in progress.
    	mLaunchingActivity = true;

        super.onCreate(savedInstanceState);
	}

    @Override
    protected View createContainerView(View container) {
    	// Returns the container unchanged.
    	return container;
    }

    /**
     * Default launch used when no arguments are given. Subclasses override to supply their own arguments.
     */
	protected void doActivity() {
		Bundle argsBundle = new Bundle();
		argsBundle.putString("Toast", "Called default doActivity");
		doActivity(argsBundle);
	}

	protected void doActivity(Bundle argsBundle) {
	    Toast.makeText(mSmartActivity, argsBundle.getString("Toast"), Toast.LENGTH_SHORT).show();
		// Every result comes back with DEFAULT_RESULT_CODE (0) as the request code.
		startActivityForResult(new Intent(getActivity(), DefaultLaunchedActivity.class), DEFAULT_RESULT_CODE);
	}

	protected abstract void activityReturnedData(Intent data);

}
