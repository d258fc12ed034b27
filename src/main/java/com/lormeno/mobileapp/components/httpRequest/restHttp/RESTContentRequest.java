package com.lormeno.mobileapp.components.httpRequest.restHttp;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.components.httpRequest.DownloadContentRequest;
import com.lormeno.mobileapp.components.httpRequest.MSHttpResponse;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTHttpRequest;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.JSONUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;

import org.json.JSONObject;

/*
 ********************************************************************************************************
 *
 *     File	   : RESTContentRequest.java
 *
 *	   Purpose : Content Download HTTP REST Request 
 * 
 ********************************************************************************************************
 */
public class RESTContentRequest extends DownloadContentRequest {
	
	private static final String CONTENT_TYPE_JSON = "application/json";
	private static final String HTTP_USER_AGENT = "MobileSmith";

	private ConfigRESTHttpRequest			mHttpRequestConfig;
	private ContentValues					mBodyContentValues;

	/**
	 * The default constructor for this class.
	 * 
	 * @param Context
	 *            context: The context for retrieving system resources.
	 */
	public RESTContentRequest(Context context, ConfigRESTHttpRequest httpRequestConfig, ContentValues pageCV, ContentValues sendContentValues) {
		super(context, httpRequestConfig.requestVerb, null);
		mHttpRequestConfig = httpRequestConfig;
		// With no config or URL, mRequestUrl stays null and makeRequest later sends nothing.
		if ((mHttpRequestConfig != null) && (AppUtility.isValidString(mHttpRequestConfig.requestUrl))) {
			// Page values from pageCV are substituted into the configured URL template.
			mRequestUrl = RESTHttpUtils.generateRequestURL(mHttpRequestConfig.requestUrl, pageCV);
			DebugLog.d(mHttpRequestConfig.requestVerb + " " + mRequestUrl);
			if (AppUtility.isValidString(mRequestUrl)) {
				if (mHttpRequestConfig.header != null) {
					mRequestHeaders = mHttpRequestConfig.header.getHttpHeaderContentValues();
				}
				if (sendContentValues != null) {
					// The body values are copied, so later changes to the caller's ContentValues
					// do not alter the body.
					mBodyContentValues = new ContentValues(sendContentValues);
				}
			}
		}	
	}

	/**
	 * Override onResponseSuccess HTTP Request Task onResponseSuccess to save the
	 * relevant data to preferences upon success of the HTTP Request.
	 */
	@Override
	protected void onResponseSuccess() {
	    mCacheCtlPrefs.saveHttpResponse(mRequestUrl, mResponse);
	}

	/**
	 * Override onResponseNotModified HTTP Request Task onResponseNotModified to
	 * return the cached response body when the response from the HTTP request
	 * was not modified.
	 */
	@Override
	protected String onResponseNotModified() {
		// A 304 carries no body, so the cached response is used; null when nothing is cached.
		MSHttpResponse httpResponse = forceCacheResponse();		
		if (httpResponse != null) {
	        return httpResponse.bodyText;
		}
        return null;
	}
	
	public String getRequestUrl() {
		return mRequestUrl != null ? mRequestUrl : null;
	}
	
	@Override
	public RESTResponseJson makeRequest() {
		RESTResponseJson responseJson = null;
		// Invalid or null URLs skip the request entirely and return null.
		if(URLUtil.isValidUrl(mRequestUrl)) {			
			// encode the http request url
			mRequestUrl = HttpUtils.encodeHttpRequestURL(mRequestUrl);
			// set the request content type	in the header to json	
			if (mRequestHeaders == null) {
				mRequestHeaders = new ContentValues( );
			}
			// Overwrites any Content-type from the configured headers.
			mRequestHeaders.put("Content-type", CONTENT_TYPE_JSON);
			// set the HTTP request method type
			mMethod = mHttpRequestConfig.requestVerb.toUpperCase();
			
			// Check if we need the OAuth token for this https webapi call
			if (mRequestUrl.toLowerCase().startsWith("https://")) {
				String oAuthTokenVal = AuthenticationManager.getOAuthTokenValue(mContext);			
				if (!TextUtils.isEmpty(oAuthTokenVal)) {
					boolean sendToken = AuthenticationManager.sendOauthTokenInHeader(mContext);
					if (sendToken) {
						mRequestHeaders.put("Authorization", "Bearer " + oAuthTokenVal);
					}
					else {
						// send the token along with the request url
						mRequestUrl = AuthenticationManager.getOAuthURL(mContext, mRequestUrl, oAuthTokenVal);
					}
				}
			}
			
			// For GET and DELETE RESt calls
			if ("DELETE".equalsIgnoreCase(mHttpRequestConfig.requestVerb) ||
				"GET".equalsIgnoreCase(mHttpRequestConfig.requestVerb)) {	
				// send the http request to the webapi/rest server
				responseJson = sendRESTHttpRequest(null);
			}			
			// For the POST and PUT RESt calls
			else if ("POST".equalsIgnoreCase(mHttpRequestConfig.requestVerb) ||
					 "PUT".equalsIgnoreCase(mHttpRequestConfig.requestVerb)) {
				// convert the page variable Content Values to a JSON object to send as the body of the RESt http call
				JSONObject jSONObject = JSONUtility.generateJsonObjectfromContentValues(mBodyContentValues);	
				// POST and PUT with no body values send nothing and return null; other verbs are
				// never sent.
				if (jSONObject != null) {
					// send the http request to the webapi/rest server
					responseJson = sendRESTHttpRequest(jSONObject);
				}
			}
		}
		return responseJson;
	}
	
	private RESTResponseJson sendRESTHttpRequest(JSONObject bodyJSON)  {			
		// check for cache correctness
		String svrCacheCtl = mCacheCtlPrefs.getCacheCtl(mRequestUrl);
		// The cache-control value stored from the previous response decides whether caching is
		// allowed for this request.
		boolean doesServerRedirectCache = doesServerAllowCaching(svrCacheCtl);		
		String date = mCacheCtlPrefs.getDate(mRequestUrl);
		String etag = mCacheCtlPrefs.getEtag(mRequestUrl);

		// check if we will be needing OAuth token for the REST call
		ConfigJsonModuleData moduleConfigData = AuthenticationManager.getOAuthProperties(mContext);
        String oAuthTokenVal = AuthenticationManager.getOAuthTokenValue(mContext);
    	// Sends when no OAuth module is configured, or when one is and a token exists; otherwise
    	// returns null without a request.
    	if ( (moduleConfigData == null) || 
    		 ((moduleConfigData != null) && (!TextUtils.isEmpty(oAuthTokenVal))) ) {

    		try {
				MSHttpResponse resp = sendHttpRequest(null, mRequestHeaders, false, null, null, false, bodyJSON, doesServerRedirectCache, date, etag);		
					
				// check response
	            if (resp != null) {	       
	            	DebugLog.d (mHttpRequestConfig.requestVerb + " " + mRequestUrl, "Response Code=" + resp.respCode + ":" + resp.respMsg);	
	            	if (HttpUtils.isBadRequest(resp.respCode)) {
	            		// unauthorized
	            		if (resp.respCode == 401) {
	            			return new RESTResponseJson(resp);
	            		}
	            		// retry without the cache validators
	            		if (AppUtility.isValidString(date) || AppUtility.isValidString(etag) ) {
	            			resp = sendHttpRequest(null, mRequestHeaders, false, null, null, false, bodyJSON, doesServerRedirectCache, null, null);
	            			if (resp == null) {
	            				return null;
	            			}
	            			if (AppUtility.isValidString(resp.bodyText)) {
		            			return new RESTResponseJson(resp);
							}
	            			
	            		}
	            	}
	            	if (AppUtility.isValidString(resp.bodyText)) {
            			return new RESTResponseJson(resp);
					}
            		// For GET and DELETE, an empty body, such as a 304 with nothing cached, triggers one more request
            		// without validators; its result is returned even if empty.
            		if (bodyJSON == null) {
            			resp = sendHttpRequest(null, mRequestHeaders, false, null, null, false, bodyJSON, doesServerRedirectCache, null, null);
            			if (resp == null) {
            				return null;
            			}
            		}
        			return new RESTResponseJson(resp);
				}
	            else {
	            	// resp is always null on this branch.
	            	DebugLog.d (mHttpRequestConfig.requestVerb + " " + mRequestUrl, "Response=" + resp);
	            }		
    		} catch (IOException e) {
				DebugLog.ex(e);
			} 			
		}
    	return null;
    }

}
