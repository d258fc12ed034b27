/*
 * Shows the user's current and total points from UserSettings, plus a message area with several
 * layouts. It starts with a scan prompt and switches to a check-in success layout, a redeem
 * success layout, or a not-enough-points layout. updateSuccess and updateFailed re-read
 * UserSettings rather than adding scanned points, so the stored totals must be updated before
 * either is called. Both also need the views bound in onCreateView.
 */
package com.lormeno.mobileapp.modules.checkin.fragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.checkin.CheckinFragment;
import com.lormeno.mobileapp.modules.checkin.UserSettings;
import com.lormeno.mobileapp.modules.checkin.data.QRScannerObject;

public class PointFragment extends CheckinFragment {
	private static final String TAG = PointFragment.class.getSimpleName();

	View mImgBtmPlus;
	TextView mTxtBtmPoints;
	TextView mTxtBtmPointsLbl;

	TextView mTxtMyPoints;
	TextView mTxtTotalPoints;

	TextView mTxtMessage;
	TextView mTxtMessageLocation;
	TextView mTxtMessageText;

	/**
	 * Compared against QRScannerObject.getType() in updateSuccess to pick the check-in or redeem
	 * layout.
	 */
	public static int TYPE_CHECKIN 	= 1;
	public static int TYPE_REDEEM 	= 2;

	public static PointFragment newInstance() {
		PointFragment frag = new PointFragment();
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {	
		// Portrait is requested before the superclass attach runs.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");

		View view = inflater.inflate(R.layout.fragment_count, container, false);

		mTxtMyPoints 			= (TextView) view.findViewById(R.id.txtMyPoints);
		mTxtTotalPoints 		= (TextView) view.findViewById(R.id.txtTotalPoints);

		mTxtMessage 			= (TextView) view.findViewById(R.id.txtMessage);
		mTxtMessageLocation 	= (TextView) view.findViewById(R.id.txtMessageLocation);
		mTxtMessageText 		= (TextView) view.findViewById(R.id.txtMessageText);

		mImgBtmPlus 			= view.findViewById(R.id.imgPlus);
		mTxtBtmPoints 			= (TextView) view.findViewById(R.id.txtBtmPoints);
		mTxtBtmPointsLbl 		= (TextView) view.findViewById(R.id.txtBtmPointsLbl);

		// Both counters show whatever UserSettings holds at creation.
		UserSettings us = new UserSettings(getActivity());
		mTxtMyPoints.setText(String.valueOf(us.getCurrentPoints()));
		mTxtTotalPoints.setText(String.valueOf(us.getTotalPoints()));

		// Initial state shows only the prompt; the location, detail text and bottom points badge
		// stay hidden until a check-in succeeds.
		mTxtMessage.setText("Scan the QR code at your wellness center to check in.");
		mTxtMessageLocation.setVisibility(View.GONE);
		mTxtMessageText.setVisibility(View.GONE);
		mImgBtmPlus.setVisibility(View.GONE);
		mTxtBtmPoints.setVisibility(View.GONE);
		mTxtBtmPointsLbl.setVisibility(View.GONE);

		return view;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");

		// mSmartActivity is a CheckinFragment field used here to reach the fragment manager.
		FragmentManager fm = mSmartActivity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		PointFragment pFrag = (PointFragment) fm.findFragmentById(R.id.fragment_points);
		Log.d(TAG, "onDestroy: pFrag=" + pFrag);
		if(pFrag != null) {
			ft.remove(pFrag);
		}

		// Skipped when the manager is already destroyed, because committing then would throw.
		if (!fm.isDestroyed())
			ft.commit();

		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.d(TAG, "onDestroyView");
		super.onDestroyView();
	}

	public void updateSuccess(QRScannerObject data) {
		// The counters come from storage, not from data, so they show the stored totals at the
		// time of the call.
		UserSettings us	= new UserSettings(getActivity());
		mTxtMyPoints.setText(String.valueOf(us.getCurrentPoints()));
		mTxtTotalPoints.setText(String.valueOf(us.getTotalPoints()));

		// For {"points":10,"text":"Main Hall","type":1} the detail reads "You have earned 10pts
		// for Checkin", the location reads "Main Hall", and the bottom badge shows "10" with the
		// plus icon.
		if(data.getType() == TYPE_CHECKIN) {
			int points = data.getPoints();
			mTxtMessageText.setText("You have earned " + points + "pts for Checkin");
			mTxtMessageLocation.setText(data.getText());
			mTxtBtmPoints.setText(String.valueOf(points));

			mTxtMessage.setVisibility(View.GONE);
			mTxtMessageLocation.setVisibility(View.VISIBLE);
			mTxtMessageText.setVisibility(View.VISIBLE);
			mImgBtmPlus.setVisibility(View.VISIBLE);
			mTxtBtmPoints.setVisibility(View.VISIBLE);
			mTxtBtmPointsLbl.setVisibility(View.VISIBLE);
		}
		else if (data.getType() == TYPE_REDEEM) {
			mTxtMessage.setText("Enjoy your new " + data.getText());
			mTxtMessage.setVisibility(View.VISIBLE);
			mTxtMessageLocation.setVisibility(View.GONE);
			mTxtMessageText.setVisibility(View.GONE);
			mImgBtmPlus.setVisibility(View.GONE);
			mTxtBtmPoints.setVisibility(View.GONE);
			mTxtBtmPointsLbl.setVisibility(View.GONE);
		}
	}

	/**
	 * Refreshes the counters and shows a fixed shortage message, hiding every check-in element.
	 */
	public void updateFailed() {
		UserSettings us	= new UserSettings(getActivity());
		mTxtMyPoints.setText(String.valueOf(us.getCurrentPoints()));
		mTxtTotalPoints.setText(String.valueOf(us.getTotalPoints()));

		mTxtMessage.setText("Sorry you don't have enough points");
		mTxtMessage.setVisibility(View.VISIBLE);
		mTxtMessageLocation.setVisibility(View.GONE);
		mTxtMessageText.setVisibility(View.GONE);
		mImgBtmPlus.setVisibility(View.GONE);
		mTxtBtmPoints.setVisibility(View.GONE);
		mTxtBtmPointsLbl.setVisibility(View.GONE);
	}
}
