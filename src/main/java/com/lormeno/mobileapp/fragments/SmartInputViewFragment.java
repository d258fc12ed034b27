package com.lormeno.mobileapp.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldData;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldsData;
import com.lormeno.mobileapp.modules.dcm.components.DCMHeaderFooter;
import com.lormeno.mobileapp.services.UploadService;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Input form fragment. It collects the field values, lists the image columns from the module
 * config, and uploads them.
 */
public class SmartInputViewFragment extends SmartDetailViewFragment
{
	protected ContentValues mInputValues;
	protected ArrayList<String> mImageValues;
	
	protected static final String STATUS = "STATUS";
	protected static final String SUCCESS = "Success";
	
	protected JSONObject mResponseJsonObject;
	
	/***
	 * uploadFinished
	 * Override this function in your Fragment specialization to handle things like starting up 
	 * new fragments or doing other actions after completing a content upload
	 * @param response the JSONObject created from the upload response string
	 */
	protected void uploadFinished(JSONObject response)
	{
		DebugLog.d("uploadFinished:");
	}
	
	protected void outputResponseMessage(String message)
	{
		Toast.makeText(mSmartActivity, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The input view config is always used, whatever the empty-list flag says.
	 */
	@Override
	protected void getConfigJsonViewData()
	{
		mViewConfigData = mConfigJsonData.views.mInputViewConfigData;
	}
	
	@Override
	protected void initializeHeaderFooter()
	{
		// The input view clears the header/footer layout instead of filling it from content.
		DCMHeaderFooter.clearLayout(mSmartActivity);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		//Attach the broadcast receiver to receive upload responses.
		IntentFilter filter = new IntentFilter(ResponseReceiver.ACTION_RESP);
		// Upload results arrive as a global broadcast. The receiver is registered in onResume and
		// unregistered in onPause, so they must stay paired.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new ResponseReceiver();
		mSmartActivity.registerReceiver(receiver, filter);
	}


	@Override
	public void onPause()
	{
		mSmartActivity.unregisterReceiver(receiver);
		super.onPause();
	}
	
	public class ResponseReceiver extends BroadcastReceiver {
		public static final String ACTION_RESP = "com.mobilesmith.intent.action.MESSAGE_PROCESSED";
		
		@Override
		public void onReceive(Context context, Intent intent) {
		  
			Bundle b = intent.getExtras();
			
			try{
				mSmartActivity.dismissWaitDialog(); 
				
				if (b !=null && b.containsKey("responseJson") )
				{
					// A missing responseJson key means uploadFinished is not called. A malformed
					// one shows the upload-failed message.
					mResponseJsonObject = new JSONObject(b.getString("responseJson"));
		
					
					uploadFinished(mResponseJsonObject);
				}
					
			}
			catch (JSONException e)
			{
				outputResponseMessage(mSmartActivity.getString(R.string.failed_to_upload));
				DebugLog.ex(e);
			}
		}
	}
	private ResponseReceiver receiver;
	
	/**
	 * When a required field is empty, mInputValues becomes null, which makes uploadData do
	 * nothing.
	 */
	public void getViewData()
	{
		InputMethodManager inputManager = (InputMethodManager) mSmartActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
		
		//SEARCH FOR ALL REQUIRED FIELDS FIRST
		if ( mDetailViewLayout.requiredFieldsReady())
			mInputValues = mDetailViewLayout.getContentValues();
		else
		{
			mInputValues = null;
			Toast.makeText(mSmartActivity, R.string.Please_fill_all_fields, Toast.LENGTH_LONG).show();
			mSmartActivity.dismissWaitDialog();
		}
		
		// Each call rebuilds mImageValues from the config, so calling this again does not repeat
		// the column names.
		findImageFieldCols(mModuleConfigJO);
		
		DebugLog.d("getViewData:", "mInputValues="+mInputValues);
	}
	
	/***
	 * findImageFieldCols
	 * Cycles through a module config json and finds all the columns that are specified for 
	 * image fields.
	 * @param dcmConfigJO the json objects for the modules config
	 * @return the number of image columns found, or -1 if there are no fields
	 */
	private int findImageFieldCols(JSONObject dcmConfigJO)
	{
		// The result is -1 when there is no fields array, otherwise the count of image columns,
		// which may be 0.
		int result = -1;
		JSONArray fieldJArr = dcmConfigJO.optJSONArray("fields");
		if (fieldJArr!=null)
		{
			ConfigJsonFieldsData fieldsData = new ConfigJsonFieldsData(fieldJArr);
			if (fieldsData.mFieldDataArr != null)
			{
				if (mImageValues == null)
					mImageValues = new ArrayList<String>();
				else
					mImageValues.clear();
				
				result = 0;
				for (ConfigJsonFieldData field : fieldsData.mFieldDataArr)
				{
					if (field.isImageField())
					{
						DebugLog.d("findImageFieldCols:", "col="+field.mColName);
						mImageValues.add(field.mColName);
						result++;
					}
				}
			}
		}
		
		return result;
	}
	
	public void uploadData(String guid)
	{
		if (mInputValues!=null)
		{
			String uploadUrl = mConfigJsonData.generalData.mUploadURL;
			UploadService.uploadUserInput(mSmartActivity, uploadUrl, mInputValues, mImageValues, guid, mSelectedMboId);
		}
	}
}
