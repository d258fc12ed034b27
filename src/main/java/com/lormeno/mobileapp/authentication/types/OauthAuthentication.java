/*
 * Runs an OAuth sign-in inside a WebView. The constructor builds the service from module config,
 * startAuthentication loads the provider's authorization page, and the WebViewClient checks each
 * page start for the callback URL. processCallBack then either reads an access token straight from
 * the URL or exchanges a verifier or code for one on a background task. Both paths end in
 * onAuthenticationResponse, which either stores the token and moves on, or clears the stored token
 * and reports failure.
 */
package com.lormeno.mobileapp.authentication.types;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.authentication.Authentication;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.authentication.types.oauth.OAuth20Service;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.AnimationUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

public class OauthAuthentication extends Authentication {
	
	// Public Constants
	public static final String CALL_BACK_URL 				  = "://oauth-callback";	
	/**
	 * Once load progress passes this percentage, the chrome client fades the progress bar out.
	 */
	public static final int    PROGRESS_PERCENTAGE_TO_REMOVE_BAR = 60;
	
	// Dependencies
	protected Token        mAccessToken;
	/**
	 * Set on the first matching callback and never cleared in this class, so later page starts are
	 * not processed again.
	 */
	protected boolean 	   bProcessedCallback;
	protected OAuthService mService;
	/**
	 * Starts as the bare callback suffix and is replaced by the service's callback URL when module
	 * config is given.
	 */
	protected String       mCallBackUrl = CALL_BACK_URL;
	private View 		   mProgressBar;

	
    public OauthAuthentication(Activity act, 
    							OnModuleLoaderStateChange module, 
    							boolean bSplash,  
    							boolean bSync, 	
    							String  callbackKey,
    							ConfigJsonModuleData moduleConfigData) {
    	super(act, module, bSplash, bSync, callbackKey);

    	// Without config, mService stays null and startAuthentication loads nothing.
    	if (moduleConfigData != null) {
    		DebugLog.d(moduleConfigData);
    		AuthenticationManager.commitOAuthProperties(act, moduleConfigData);
    		mService     = AuthenticationManager.createOAuthService(act, moduleConfigData);
    		mCallBackUrl = ((OAuth20Service)mService).getCallBackUrl();
    	}
    }
	
    @Override
    public void startAuthentication(Dialog dialog, View view) {
    	
    	super.startAuthentication(dialog, view);
    	mDialog = dialog;
    	
    	if (mService != null) {
    		
        	// find web view component in the view
       		WebView wv = null;
     		// A bare WebView is used as it is; only a container view gets the progress bar and the
     		// cache, zoom and JavaScript settings.
     		if (view instanceof WebView) {
    			wv = (WebView)view;
    		} else if (view != null) {
    			wv = (WebView)view.findViewById(R.id.generic_webpage);
    			mProgressBar = view.findViewById(R.id.webViewProgressBar);
    	    	AnimationUtilities.fadeIn(mProgressBar);

            	wv.clearCache(true);
    			wv.getSettings().setJavaScriptEnabled(true);
    			wv.getSettings().setBuiltInZoomControls(true);
    			wv.getSettings().setDisplayZoomControls(false);
    			wv.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE ); 
    			wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    		}
    		
    		// load url and handle callback
        	if (wv != null) {
        		wv.setWebViewClient(mWebViewClient);
        		wv.setWebChromeClient(mWebChromeClient);
	        	// If the authorization URL cannot be built or loaded, the flow goes to
	        	// onAuthenticationResponse, which fails when no token has been obtained.
	        	try {  
	        		wv.loadUrl(mService.getAuthorizationUrl(null));
	        	} catch (Exception ex) {
	        		DebugLog.ex(ex);
	 				onAuthenticationResponse(null, null);
	        	}
        	}
    	}
    }
     
	@Override
	public void onAuthenticationResponse(JSONObject jo, View view) {
		DebugLog.method(7, jo, view);
		
		// A token counts only if its token string is non-empty; a null token or an empty string
		// falls through to clearing the stored token and failing.
		if (mAccessToken != null) {
			bAuthenticated = (!TextUtils.isEmpty(mAccessToken.getToken()));
			if (bAuthenticated) {
				authenticationSuccessful();
				AuthenticationManager.commitOAuthToken(mActivity, mAccessToken);
				if (bLaunchedFromSplash) {
	        		launchHomeScreenModule();
	        	} else {
	        		popBackStack();
	        	}		
				return;
			}
		}
		
		AuthenticationManager.commitOAuthToken(mActivity, null);
		authenticationFailure();
	}

	
	
	protected final boolean processCallBack(WebView wv, String urlStr) {
		boolean bFinished = (!bProcessedCallback) && (urlStr != null &&
							 mCallBackUrl != null &&
			                 (urlStr.startsWith(mCallBackUrl) ||
			                  urlStr.startsWith(mCallBackUrl.toLowerCase()) ||
			                  urlStr.startsWith(mCallBackUrl.toUpperCase())));
		if (bFinished) {
			bProcessedCallback = true;
	    	
	    	AnimationUtilities.fadeIn(mProgressBar);
		    // Replaces the page with empty content while the token is obtained.
		    wv.loadData("", null, null);
	    	
	    	DebugLog.d(urlStr);    
	    	
			Uri    uri   = Uri.parse(urlStr);		
			// oauth_verifier is read first, and code is read only when oauth_verifier is absent or
			// empty.
			String state = uri.getQueryParameter("oauth_verifier"); // OAuth1
			if (TextUtils.isEmpty(state)) {
				state = uri.getQueryParameter("code"); // OAuth2
			}
			
			// An access_token anywhere in the URL takes priority over a verifier or code.
			if (urlStr.contains("access_token=")) {
				processImplicit(urlStr);
			} else if (!TextUtils.isEmpty(state)) {
				processExplicit(state);
			} else {
				onAuthenticationResponse(null, null);
			}	
		}
		return bFinished;
	}
	
	protected final boolean processImplicit(String url) {
		boolean bProcessed = false;
		if (!TextUtils.isEmpty(url)) {
			bProcessed = true;
			String API_KEY = "access_token=";
			String uri = url.substring(url.indexOf(API_KEY));
			uri        = uri.substring(uri.indexOf("=") + 1, 
			        	          	   (uri.contains("&") ?
			        	        	    uri.indexOf("&") : 
			        	        	    uri.length())); 
			// The secret is the literal string "null", not a null reference.
			mAccessToken = new Token(uri, "null");
			onAuthenticationResponse(null, null);
		}
		return bProcessed;
	}
	protected final void processExplicit(String verifierCode) {
		if (!TextUtils.isEmpty(verifierCode)) {
			final Verifier verifier = new Verifier(verifierCode);
			// The exchange runs off the main thread. onPostExecute stores the result, which is
			// null if the exchange threw, and then reports on the main thread.
			new AsyncTask<Void, Void, Token>() {
				@Override
				protected Token doInBackground(Void... notUsed) {
					Token ret = null;
					try {
						ret = mService.getAccessToken(null, verifier);  
					} catch (Exception ex) {
						DebugLog.e(ex);
					}
					return ret;
				}
				@Override
				protected void onPostExecute(Token token) {
					mAccessToken = token;
					onAuthenticationResponse(null, null);
				};
			}.execute();
		}
	} 
	
	private WebViewClient mWebViewClient = new WebViewClient() {
        public void onPageStarted(WebView wv, String urlStr, Bitmap b) {
        	DebugLog.method(7, urlStr);
        	
        	// A handled callback stops loading; any other URL loads normally.
        	if (processCallBack(wv, urlStr)) {
        		wv.stopLoading();    
        	} else {
        		super.onPageStarted(wv, urlStr, b);
        	}
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int progress) {
        	// With no container view mProgressBar is null, and nothing is faded.
        	if ((progress > PROGRESS_PERCENTAGE_TO_REMOVE_BAR) && 
        		(mProgressBar != null) && 
        		(mProgressBar.getVisibility() == View.VISIBLE)) {
        		
        		AnimationUtilities.fadeOut(mProgressBar);
        	}
        	super.onProgressChanged(view, progress);
        }
    };
}
