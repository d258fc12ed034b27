package com.lormeno.mobileapp.modules.checkin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lormeno.mobileapp.R;

/**
 * Takes the text of a check-in or redeem code and returns it as "capture_data" (see
 * QRScannerObject) to the activity or fragment that started it for a result. The device has no
 * scanner here, so the code's text is entered by hand.
 */
public class QRScannerActivity extends Activity {

	private EditText mCodeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is built in code: the code field on top, then OK, then Cancel.
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mCodeText = new EditText(this);
		layout.addView(mCodeText);

		Button okButton = new Button(this);
		okButton.setText(R.string.OK);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Empty text is still returned with RESULT_OK, so the caller has to handle an
				// empty code.
				setResult(RESULT_OK, new Intent().putExtra("capture_data", mCodeText.getText().toString()));
				finish();
			}
		});
		layout.addView(okButton);

		Button cancelButton = new Button(this);
		cancelButton.setText(R.string.Cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// No intent goes with a cancel, so callers must not read capture_data. The back
				// key also yields RESULT_CANCELED.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		layout.addView(cancelButton);

		setContentView(layout);
	}
}
