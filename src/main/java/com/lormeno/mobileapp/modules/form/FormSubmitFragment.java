package com.lormeno.mobileapp.modules.form;

import android.os.Bundle;
import android.util.Log;

import com.lormeno.mobileapp.fragments.SmartInputViewFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A custom fragment. This is used to upload the completed form data.
 */
public class FormSubmitFragment extends SmartInputViewFragment
{

	private static final String TAG = FormSubmitFragment.class.getSimpleName();

	/**
	 * The id is passed under "key_mboId" in the arguments bundle, so it survives fragment
	 * re-creation by the framework.
	 */
	public static FormSubmitFragment newInstance(String mboId)
	{
		FormSubmitFragment frag = new FormSubmitFragment();
		Bundle args = new Bundle();
		args.putString("key_mboId", mboId);
		frag.setArguments(args);
		
		return frag;
	}
	
	/**
	 * Intentionally left empty so no content values are prepared for this module.
	 */
	@Override
	public void prepareContentValues(String mboId, String dataTableGuid) 
	{
	}

	/**
	 * Upload finished override. Shows the response message and pops the backstack to return
	 * the user back to the parent view.
	 */
	@Override
	protected void uploadFinished(JSONObject response)
	{
		try {
			// A null or empty response is ignored, so the user stays on the form.
			if(response != null && response.length() > 0){
				String message = response.getString("MESSAGE");
				if(message != null && message.length() > 0){
					outputResponseMessage(message);	
					// Only a non-empty MESSAGE pops the back stack; otherwise the configured
					// failure text is shown and the form stays open.
					mSmartActivity.smartPopBackStackImmediate(true);	
				}else {
					Log.d(TAG, "FAILURE httpResponse=" + FormSubmitModule.FAILURE_RESPONSE);
					outputResponseMessage(FormSubmitModule.FAILURE_RESPONSE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
