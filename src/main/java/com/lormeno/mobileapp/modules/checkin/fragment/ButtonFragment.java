/*
 * Shows the check-in, redeem and rewards buttons, with check-in and redeem enabled or disabled
 * from the stored UserSettings. Check-in sends action code 100, and redeem sends 200 after a
 * confirmation dialog, both to a listener. That listener is whatever fragment sits in
 * R.id.view_content when this one attaches. Rewards opens the reward list through CheckinFragment
 * instead of the listener. onAttach stores the host activity used by clicks and by onDestroy, and
 * onCreateView must run before update() because rendering needs the button fields.
 */
package com.lormeno.mobileapp.modules.checkin.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.checkin.CheckinFragment;
import com.lormeno.mobileapp.modules.checkin.UserSettings;

public class ButtonFragment extends FragmentBase {
	public interface onButtonContentClickListener {
		public void OnCheckinButtonModuleClick(int in_action, SmartModuleActivity in_activity);
	}

	private static final String TAG = ButtonFragment.class.getSimpleName();
	/**
	 * Host activity captured in onAttach and used for dialogs, callbacks and the fragment manager
	 * in onDestroy.
	 */
	SmartModuleActivity mActivity;

	Button mBtnCheckin;
	Button mBtnRedeem;
	Button mBtnRewards;

	/**
	 * Stays null when the content fragment does not implement the interface, which turns the
	 * check-in and redeem buttons into no-ops.
	 */
	private onButtonContentClickListener mClickListener = null;

	public static ButtonFragment newInstance() {
		ButtonFragment frag = new ButtonFragment();
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		// This cast is outside the try, so a host that is not a SmartModuleActivity throws
		// ClassCastException here.
		mActivity = (SmartModuleActivity) activity;
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		try {
			// A missing content fragment gives null, and one of the wrong type makes the cast
			// throw into the catch below; either way the listener is left null.
			mClickListener = (onButtonContentClickListener) mActivity.getSupportFragmentManager().findFragmentById(R.id.view_content);

			Log.d(TAG, "ClickListener=" + mClickListener);
		} catch (Exception e) {
			Log.d(getTag(), "Exception: " + e);
		}
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");

		View view = inflater.inflate(R.layout.fragment_buttons, container, false);


		mBtnCheckin = (Button) view.findViewById(R.id.btnCheckin);
		mBtnRedeem = (Button) view.findViewById(R.id.btnRedeem);
		mBtnRewards = (Button) view.findViewById(R.id.btnRewards);

		// Reflects the settings at creation time; update() re-renders when points or check-in
		// readiness change later.
		renderButtonsState();

		mBtnRedeem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is only shown when a listener exists, so Proceed can call it without
				// another null check.
				if(mClickListener != null) {
					AlertDialog.Builder noticeDialogBuilder = new AlertDialog.Builder(mActivity);
					noticeDialogBuilder.setTitle("Redeem Points");
					noticeDialogBuilder.setMessage("You may redeem points for rewards at the wellness center front desk.");
					noticeDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
					});
					noticeDialogBuilder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							// 200 = redeem action
							mClickListener.OnCheckinButtonModuleClick(200, mActivity);
						}
					});
					noticeDialogBuilder.show();
				}
			}
		});

		mBtnCheckin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d(TAG, "onClick: Check In");
				if(mClickListener != null) {
					// 100 = check-in action
					mClickListener.OnCheckinButtonModuleClick(100, mActivity);
				}
			}
		});

		mBtnRewards.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// openRewardList runs on a new CheckinFragment that is not attached, with the host
				// activity passed in explicitly.
				CheckinFragment act = new CheckinFragment();
				act.openRewardList(mActivity);
			}
		});

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult:");
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");

		FragmentManager fm = mActivity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// Looks up the fragment at R.id.fragment_buttons and queues its removal only if one is
		// found.
		ButtonFragment bFrag = (ButtonFragment) fm.findFragmentById(R.id.fragment_buttons);
		Log.d(TAG, "onDestroy: bFrag=" + bFrag);
		if(bFrag != null) {
			ft.remove(bFrag);
		}

		// Committing on a destroyed manager would throw, so the removal is dropped in that case.
		if (!fm.isDestroyed())
			ft.commit();

		super.onDestroy();
	}

	public void update() {
		renderButtonsState();
	}


	private void renderButtonsState() {
		UserSettings us = new UserSettings(getActivity());
		// Check-in is enabled only when UserSettings reports the user is ready.
		if(us.isReadyForCheckin()) {
			mBtnCheckin.setEnabled(true);
		}
		else {
			mBtnCheckin.setEnabled(false);
		}

		// A balance of zero or below disables redeem, and any positive balance enables it.
		if(us.getCurrentPoints() > 0) {
			mBtnRedeem.setEnabled(true);
		}
		else {
			mBtnRedeem.setEnabled(false);
		}
	}

}
