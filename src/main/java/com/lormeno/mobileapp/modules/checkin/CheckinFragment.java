/*
 * Hosts the check-in screen, whose layout embeds a points fragment and a buttons fragment, and
 * handles QR scans for earning and spending points. A button click reaches
 * OnCheckinButtonModuleClick with a type equal to REQ_CHECKIN or REQ_REDEEM, which starts
 * QRScannerActivity with that request code. The scan comes back in onActivityResult, where the
 * parsed code's type must match the request. Points are then updated through UserSettings and the
 * two embedded fragments are refreshed. onDestroyView removes those embedded fragments from the
 * activity's fragment manager, because they are registered there rather than in a child manager.
 */
package com.lormeno.mobileapp.modules.checkin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.modules.checkin.data.QRScannerObject;
import com.lormeno.mobileapp.modules.checkin.fragment.ButtonFragment;
import com.lormeno.mobileapp.modules.checkin.fragment.PointFragment;
import com.lormeno.mobileapp.modules.checkin.fragment.RewardListFragment;
import com.lormeno.mobileapp.modules.views.ModuleViewBase;

public class CheckinFragment extends ModuleViewBase 
	implements ButtonFragment.onButtonContentClickListener{
	
	/**
	 * Click types passed to OnCheckinButtonModuleClick are compared against these same values.
	 */
	public static final int REQ_CHECKIN = 100;
	public static final int REQ_REDEEM = 200;

	private static final String TAG = CheckinFragment.class.getSimpleName();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Locks the host activity to portrait while this fragment is attached.
		mSmartActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
								Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// The activity's inflater, so the layout's fragments join the activity's manager, where this
		// class and its fragments look them up and remove them.
		View v = mSmartActivity.getLayoutInflater().inflate(R.layout.checkin_module, null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		Log.d(TAG, "onDestroyView");
		FragmentManager fm = mSmartActivity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Looks up the layout's embedded fragments so they are removed along with this view;
		// either may already be gone, hence the null checks.
		PointFragment pFrag = (PointFragment)fm.findFragmentById(R.id.fragment_points);
		ButtonFragment bFrag = (ButtonFragment)fm.findFragmentById(R.id.fragment_buttons);
		Log.d(TAG, "onDestroy: pFrag="+pFrag+", bFrag="+bFrag);
		if (pFrag != null)
			ft.remove(pFrag);
		if (bFrag != null)
			ft.remove(bFrag);
		
		// Committing on a destroyed manager throws, so the removal is skipped when the activity is
		// being torn down.
		if (!fm.isDestroyed())
			ft.commit();
		
		super.onDestroyView();
	}
	
	@Override
	public void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)  {
		// Cancelled or failed scans are ignored without any message.
		if (resultCode == Activity.RESULT_OK) {
            QRScannerObject scannedData = QRScannerObject.parse(intent.getStringExtra("capture_data"));
            if (scannedData != null) {
            	// The request code and the scanned code's type must agree, so a redeem code
            	// scanned from the check-in button is rejected.
            	if (requestCode == CheckinFragment.REQ_CHECKIN && scannedData.getType() == PointFragment.TYPE_CHECKIN) {
            		UserSettings us = new UserSettings(mSmartActivity);
            		// Adds to both current and total points and stamps the check-in time, all
            		// written by one commit.
            		us.addPoints(scannedData.getPoints());
            		us.setSuccessCheckin();
            		us.commit();
            		this.updateInterface(scannedData);
            		
            	} else if (requestCode == CheckinFragment.REQ_REDEEM && scannedData.getType() == PointFragment.TYPE_REDEEM) {
            		UserSettings us = new UserSettings(mSmartActivity);
            		// Redeeming needs enough current points: with 50 held, a 30-point code leaves
            		// 20, while with 20 held it fails and nothing is stored. The total is not
            		// reduced.
            		if (us.getCurrentPoints() >= scannedData.getPoints()) {
            			us.removePoints(scannedData.getPoints());
            			us.commit();
            			
            			this.updateInterface(scannedData);
            		} else {
            			this.updateInterfaceRedeemFail();
            		}
            	} else {
            		Toast.makeText(mSmartActivity, "Incorrect QR code scanned.", Toast.LENGTH_SHORT).show();
            	}
            } else {
            	Toast.makeText(mSmartActivity, "Failed", Toast.LENGTH_SHORT).show();
            }
        }
	}

	public void openRewardList(SmartModuleActivity mActivity) {
		FragmentManager fManager = mActivity.getSupportFragmentManager();
		Fragment list = new RewardListFragment();
		// Replaces the main content with the reward list and adds it to the back stack, so Back
		// returns here.
		fManager.beginTransaction().replace(R.id.view_content, list).addToBackStack("tag").commit();
	}
	
	private void updateInterface(QRScannerObject data) {
		PointFragment pFrag = (PointFragment)mSmartActivity
				.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_points);
		ButtonFragment bFrag = (ButtonFragment)mSmartActivity
				.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_buttons);
		// Assumes both embedded fragments are present in the activity's manager.
		pFrag.updateSuccess(data);
		bFrag.update();
	}

	private void updateInterfaceRedeemFail() {
		PointFragment pFrag = (PointFragment)mSmartActivity
				.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_points);
		ButtonFragment bFrag = (ButtonFragment)mSmartActivity
				.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_buttons);
		pFrag.updateFailed();
		bFrag.update();
	}
	
	@Override
	public void OnCheckinButtonModuleClick(int type, SmartModuleActivity sa) {
		// Scans started with this fragment's startActivityForResult are delivered back to its
		// onActivityResult; any other type value starts nothing.
		Log.d(getTag(), "CheckinFragment is add=" + this.isAdded());
		if (type == CheckinFragment.REQ_CHECKIN) {
			startActivityForResult(new Intent(getActivity(), QRScannerActivity.class), CheckinFragment.REQ_CHECKIN);
		} else if (type == CheckinFragment.REQ_REDEEM) {
			startActivityForResult(new Intent(getActivity(), QRScannerActivity.class), CheckinFragment.REQ_REDEEM);
		}
	}
}
