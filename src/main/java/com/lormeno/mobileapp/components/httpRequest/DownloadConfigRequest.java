package com.lormeno.mobileapp.components.httpRequest;

import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.preferences.ModuleCacheCtlPrefs;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.FileIOUtils;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.cache.CacheManager;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/*
 ********************************************************************************************************
 *
 *     File     : DownloadConfigRequest.java
 *
 *     Purpose : Configuration Download HTTP REST Request 
 * 
 ********************************************************************************************************
 */
public class DownloadConfigRequest extends MSHttpRequestBase {
	 
	private ModuleConfigJsonPrefs mConfigJsonPrefs	= null;
	private ModuleCacheCtlPrefs   mCacheCtlPrefs	= null;
	private String				  mMboId			= null;

	/**
	 * The default constructor for this class.
	 * 
	 * @param Context
	 *            context: The context for retrieving system resources.
	 *            
	 * @param String
	 *            requestUrl: the URL of the webApi
	 *            
	 * @param String
	 *            mboId: the module box id of the config json
	 */
	public DownloadConfigRequest(Context context, String requestUrl, String mboId) {
		super(context, "GET", requestUrl);	
		mMboId = mboId;
		// initialize the required preferences singletons for this request
		mConfigJsonPrefs = ModuleConfigJsonPrefs.getInstance(context);
		mCacheCtlPrefs   = ModuleCacheCtlPrefs.getInstance(context);
	}

	/**
	 * Override onResponseSuccess HTTP Request Task onResponseSuccess to save the
	 * relevant data to preferences upon success of the HTTP Request.
	 */
	@Override
	protected void onResponseSuccess() {
		// The modified flag is set before the body is stored, so readers of the flag see true on a
		// fresh download even if the body write follows.
		mConfigJsonPrefs.saveModuleConfigModified(mMboId, true);	
		mConfigJsonPrefs.saveModuleConfigJsonString(mMboId, mResponse.bodyText);
	    mCacheCtlPrefs.saveHttpResponse(mRequestUrl, mResponse);
	}

	/**
	 * Override onResponseNotModified HTTP Request Task onResponseNotModified to
	 * save data to preferences when the response from the HTTP request was not
	 * modified.
	 */
	@Override
	protected String onResponseNotModified() {	
		mConfigJsonPrefs.saveModuleConfigModified(mMboId, false);		
		// A 304 reply has no body, so the stored config is the only source of text here.
		String configJsonStr = mConfigJsonPrefs.getModuleConfigJsonString(mMboId);
		// Nothing stored despite the 304: resend without date or etag validators so the server
		// must return a full body.
		if (TextUtils.isEmpty(configJsonStr)) {
			boolean hasHttpHeaderValues = false;
			if ((mRequestHeaders != null) && (mRequestHeaders.size() > 0)) {
				hasHttpHeaderValues = true;
			}			
			try {				
				MSHttpResponse resp = sendHttpRequest(null, null, hasHttpHeaderValues, null, null, false, null, false, null, null);
				configJsonStr = resp.bodyText;
			} catch (Exception e) {
				DebugLog.ex(e);
			}
		}		
		// May still be null or empty if the stored config was empty and the resend failed.
		return configJsonStr;
	}
	
	// This is a standalone routine that does everything: cached config, HTTP download or local asset.
	public String makeRequest () {
		String configJsonStr = null;
		try {
			// Anything that is not a valid URL is treated as an asset file path.
			if (HttpUtils.isValidUrl(mRequestUrl)) {				
				// A cached configuration short-circuits the network; the request is only sent when
				// it is empty.
				configJsonStr = CacheManager.getConfiguration(mContext, mMboId);
				if (TextUtils.isEmpty(configJsonStr)) {					
					// check for headers for the http request from the web api
					boolean hasHttpHeaderValues = false;
					if ((mRequestHeaders != null) && (mRequestHeaders.size() > 0)) {
						hasHttpHeaderValues = true;
					}
					// check for cache values
					String etag = mCacheCtlPrefs.getEtag(mRequestUrl);
					String date = mCacheCtlPrefs.getDate(mRequestUrl);
					// send http request to get the configuration
					MSHttpResponse resp = sendHttpRequest(null, null, hasHttpHeaderValues, null, null, false, null, false, date, etag);
					configJsonStr = resp.bodyText;
				}
				
			}
			else {
				// if it is not a valid url then try local asset config json data
				configJsonStr = FileIOUtils.readAssetTextFile(mContext, mRequestUrl);
				// Asset config is written to preferences on every call, even when the read
				// returned null.
				mConfigJsonPrefs.saveModuleConfigJsonString(mMboId, configJsonStr);
			}
		} catch (Exception e) {
			// Any failure is logged and the method returns whatever configJsonStr held, possibly
			// null.
			DebugLog.e(e);
		}
		return configJsonStr;
	}
	
}
