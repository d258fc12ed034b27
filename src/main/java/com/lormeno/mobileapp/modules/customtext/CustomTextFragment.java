/*
 * Shows a URL inside a WebView, or passes it to an outside app when it is a PDF or a listed
 * external site. onCreateView picks the path: for the outside app it only stores an ACTION_VIEW
 * intent, and onResume starts it. mPopBackOnResume links the two resumes: after an outside
 * activity is started, the next onResume pops this fragment off the back stack. While the WebView
 * is in use, PDF links and tel: links found during navigation go outside too, the tel: path only
 * after the CALL_PHONE permission request. YouTube watch URLs are turned into an embed iframe
 * instead of loading the watch page.
 */
package com.lormeno.mobileapp.modules.customtext;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.dcm.components.DCMHeaderFooter;
import com.lormeno.mobileapp.modules.views.ModuleViewBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscriber;

@SuppressLint("SetJavaScriptEnabled")
public class CustomTextFragment extends ModuleViewBase {

	/**
	 * Parts used by getEmbedUrl to build the embed address.
	 */
	private static final String EMBED = "/embed/";
	private static final String HTTP = "http://";
	private static final String KEY_YOUTUBE = "www.youtube.com";
	/**
	 * Argument key; when true, onCreate hides the activity's navigation tab bar.
	 */
	private static final String DISABLE_NAV_BAR = "disable_nav_bar";

	private WebView            mWebView       = null;
	private String             mUrlToLoad;
	/**
	 * Set after an outside activity has been started, so that coming back to this fragment removes
	 * it rather than showing an empty or finished screen.
	 */
	private boolean           mPopBackOnResume = false;
	/**
	 * Stored in onCreateView and started in onResume, then cleared, so each intent is started only
	 * once.
	 */
	private Intent          mLaunchActivityIntent = null;
	
	public static CustomTextFragment newInstance(String urlToLoad, boolean disableNavBar){
		Bundle arguments = new Bundle();
		// The key "urlToload" is shared with CustomTextModule.newInstance; the spelling must stay
		// the same on both sides.
		arguments.putString("urlToload", urlToLoad);
		arguments.putBoolean(DISABLE_NAV_BAR, disableNavBar);
		CustomTextFragment customTextFragment = new CustomTextFragment();
		customTextFragment.setArguments(arguments);
		return customTextFragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset when the fragment is created, so a new instance never pops itself right away.
		mPopBackOnResume = false;
		Bundle args = getArguments();
		if(args !=null) {
			mUrlToLoad = args.getString("urlToload");
			boolean disableNavBar = args.getBoolean(DISABLE_NAV_BAR);
			if(disableNavBar){
				mSmartActivity.disableNavTabBar();
			}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		//Always set the header and footer
		new DCMHeaderFooter(mSmartActivity,"",null,null);
		
		boolean isExternal = isExternal(mUrlToLoad);
		// For this path onCreateView returns null, so there is no view and mWebView stays null;
		// onDestroy and the webView methods check for that.
		if (isPdf(mUrlToLoad) || isExternal) {
			//This is a PDF or external site, launch a fully functional web browser to view it
			mLaunchActivityIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mUrlToLoad));
			return null;
		} else {
			RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.webpage_layout, null);
			mWebView 	= (WebView)layout.findViewById(R.id.generic_webpage);

			mWebView.setWebViewClient(mWebViewClient);

			WebChromeClient wvChrome = new WebChromeClient(){
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					if (DebugLog.isInDebugMode()) {
						DebugLog.v("+++", "onProgressChanged()", newProgress, view, "---");
					}
				}
			};
			mWebView.setWebChromeClient(wvChrome);

			WebSettings webSettings = mWebView.getSettings();
			webSettings.setDomStorageEnabled(true);
			// Gives DOM storage a databases folder inside the app's own data directory.
			webSettings.setDatabasePath("/data/data/" + mWebView.getContext().getPackageName() + "/databases/");
			webSettings.setJavaScriptEnabled(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);
			// LOAD_NO_CACHE reloads the page from the network every time instead of using cached
			// copies.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			// The iframe path only runs on API 19 or higher; on older versions YouTube URLs load
			// like any other page.
			if(isYoutube(mUrlToLoad) && Build.VERSION.SDK_INT >= 19){
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
				String iframe = getYoutubeIframe(mUrlToLoad);
				if(iframe!=null){
					// A null base URL means the iframe markup is loaded as plain data rather than
					// under the YouTube origin.
					mWebView.loadDataWithBaseURL(null, iframe, "text/html", "UTF-8", null);
				}else{
					loadUrlInWebView(savedInstanceState);
				}
			}else{
				loadUrlInWebView(savedInstanceState);
			}
			return layout;
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		// The second resume after an outside activity: the first one started the activity and set
		// the flag, and this one removes the fragment.
		if(mPopBackOnResume){
			mPopBackOnResume = false;
			mSmartActivity.smartPopBackStackImmediate(true);
		}else if(mLaunchActivityIntent!=null){
			startActivity(mLaunchActivityIntent);
			mPopBackOnResume = true;
			mLaunchActivityIntent = null;
		}
	}
	@Override
	public void onDestroy(){
		if(mWebView!=null){
			mWebView.destroy();
		}
		super.onDestroy();
	}
	/**
	 * Decides for each navigation whether the WebView goes on loading (false) or the link has been
	 * handled outside (true).
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (DebugLog.isInDebugMode()) {
				DebugLog.v("+++", "shouldOverrideUrlLoading()", url, view, "---");
			}
			if (isPdf(url)) {
				//Launch the PDF in an external web browser app
				Intent launchPDFIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(launchPDFIntent);
				mPopBackOnResume = true;
				return true;
			} else{
				final String phoneNbrUrl = getPhoneNumberUrl(url);
				// Links that are not tel: links, and devices without telephony, fall through to
				// normal loading in the WebView.
				if(phoneNbrUrl == null || !AppUtility.hasTelephony(mSmartActivity)){
					return false;
				}
		
					final BooleanHolder result = new BooleanHolder();					
					DebugLog.d("Check pemission: Manifest.permission.CALL_PHONE");
					// request(...) triggers the system permission prompt if needed and reports the
					// outcome to the subscriber below.
					RxPermissions.getInstance(mSmartActivity)
							.request(Manifest.permission.CALL_PHONE).subscribe(new Subscriber<Boolean>() {
						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {
							String err = mSmartActivity.getString(R.string.Permission_error);
							DebugLog.d(err);
						}

						@Override
						public void onNext(Boolean granted) {
							if(granted)
							{

								// ACTION_DIAL opens the dialer with the number filled in; the call
								// is not placed automatically.
								Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNbrUrl));

								startActivity(intent);
								mPopBackOnResume = true;
								result.success = true;

							}
							else
							{
								DebugLog.d(mSmartActivity.getString(R.string.Permission_not_granted));
								result.success = false;
							}
						}
					});
					// result.success starts as false and is only true if onNext has already run
					// with a grant before this line is reached.
					return result.success;
									
			}
		}

		@Override
		public void onReceivedError(WebView  view, int errorCode, String description, String url) {
			super.onReceivedError(view, errorCode, description, url);
			DebugLog.d("errorCode=" + errorCode, "description=" +description, "url=" + url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			DebugLog.d("CustomText_SslError=" + error.toString());
			// The decision to go on or stop after an SSL error is left to
			// HttpUtils.processSslError.
			HttpUtils.processSslError(mSmartActivity, handler, error);
		}
	};

	private void loadUrlInWebView(Bundle savedInstanceState){
		// A scale of 1 asks for the smallest starting zoom, so together with the wide viewport the
		// page opens zoomed out.
		mWebView.setInitialScale(1);
		// After a restore, saved WebView state is used if present; otherwise the page is loaded.
		if(savedInstanceState == null || mWebView.restoreState(savedInstanceState) == null){
		   mWebView.loadUrl(mUrlToLoad);
		}
	}

	/**
	 * Checks the URL path, not the query, for ".pdf" anywhere in it: "/docs/a.pdf?x=1" matches,
	 * and so does "/a.pdfview/".
	 */
	private boolean isPdf(String urlPath) {
		Uri url = Uri.parse(urlPath);
		if(url != null) {
			String path = url.getPath();
			if (! TextUtils.isEmpty(path)) {
				return path.contains(".pdf");
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	private boolean isExternal(String url){
		if(!TextUtils.isEmpty(url)){
			url = url.toLowerCase();
		}else{
			return false;
		}
		// The match ignores case and looks for a substring anywhere in the URL, host or path.
		return url.contains("pandora.com");
	}
	private String getPhoneNumberUrl(String url){
		// Lower-cases and trims before the prefix test; " TEL:5551234" becomes "tel:5551234", and
		// empty or null input gives null.
		url = !TextUtils.isEmpty(url) ? url.toLowerCase().trim() : null;
		return url!=null && url.startsWith("tel:") ? url : null;
	}
	private boolean isYoutube(String urlToLoad) {
		boolean result = false;
		if(urlToLoad!=null){
			result = urlToLoad.contains(KEY_YOUTUBE);
		}
		return result;
	}
	private String getYoutubeIframe(String urlToLoad) {
		String iframe = null;
		String url = getEmbedUrl(urlToLoad);
		if(url!=null){
			iframe = "<html>\n<body style=\"margin-top:0px; margin-left:0px; background-color:black;\">\n" +
					"<iframe src=\""+url+"\" style=\"width:100%; height:100%;\" frameborder=\"0\">\n" +
					"</iframe>\n</body>\n</html>";
		}
		return iframe;
	}
	private String getEmbedUrl(String url) {
		String result = null;
		if(url.contains("v=")){
			result = HTTP +KEY_YOUTUBE + EMBED;
			int indexStart = url.indexOf("v=");
			int indexEnd = url.indexOf("&", indexStart);
			if(indexEnd < 0){
				//Video id runs to the end of the url
				indexEnd = url.length();
			}
			result = result + url.substring(indexStart+2, indexEnd);
		}
		return result;
	}
	
	/**
	 * The navigation methods below are called by CustomTextModule's menu; each does nothing when
	 * no WebView was created.
	 */
	public void webViewRefresh() {
		if(mWebView != null){
			mWebView.reload();
		}
	}
	
	public void webViewGoBack() {
		if(mWebView!=null){
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				Toast.makeText(mSmartActivity, R.string.Cant_go_back, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void webViewGoForward() {
		if(mWebView!=null){
			if (mWebView.canGoForward()) {
				mWebView.goForward();
			} else {
				Toast.makeText(mSmartActivity, R.string.Cant_go_forward, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * A mutable holder lets the anonymous subscriber write a value that the enclosing method can
	 * read, since a captured local variable cannot be reassigned.
	 */
	private class BooleanHolder{
		public boolean success;
	}
}
