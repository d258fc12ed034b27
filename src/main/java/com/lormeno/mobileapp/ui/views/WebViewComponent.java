/*
 * Wraps an Android WebView in a component that shows either a URL or a styled HTML fragment and
 * reports how much taller the content grew than a given height. initializeComponent creates and
 * configures the inner WebView once. updateComponentData and loadUrl load URLs, and loadData wraps
 * text in an HTML body before loading it. setupLayoutListener installs a pre-draw listener that
 * waits for a measured height or loaded content, then hands the height change to an
 * OnWebViewLayoutListener. The mContentLoaded flag is shared between the page callbacks, loadData
 * and that listener.
 */
package com.lormeno.mobileapp.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebViewComponent extends ViewComponent
{

	protected WebView mWebView;
	private WebViewListener mWebViewListener;
	private String mData;
	/**
	 * Set by onPageFinished, by a failed encode in loadData and by calculateYPosition. The
	 * pre-draw listener may report once this is true, even when the measured height is 0.
	 */
	private boolean mContentLoaded;
	
	private ViewTreeObserver mViewTreeObserver;
	private WebViewOnPreDrawCounter mOnPreDrawCounter;
	/**
	 * Baseline height from setupLayoutListener that calculateYPosition subtracts from the measured
	 * height.
	 */
	private int mViewHeight;
	private OnWebViewLayoutListener mLayoutListener;
	
	public WebViewComponent(Context context, String componentType)
	{
		super(context, componentType);
	}

	public WebViewComponent(Context context, String componentType, String moduleLink, int width, int height)
	{
		super(context, componentType, moduleLink, width, height);
	}
	
	public WebViewComponent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

	public WebViewComponent(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
	
	/**
	 * @param positionX
	 * @param positionY
	 * @param width
	 * @param height
	 */
	public WebViewComponent(Context context, int positionX, int positionY, int width, int height)
	{
		super(context, positionX, positionY, width, height);
	}
	
	@Override
	@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
	protected void initializeComponent()
	{
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "initializeComponent()", "---");
		
		// The WebView is created and attached only once. A later call reapplies padding and
		// settings, and replaces the WebViewClient, on the same instance.
		if (mWebView == null)
		{
			mWebView = new WebView(mContext);
			addView(mWebView);
			bringChildToFront(mWebView);
		}
		
		mWebView.setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);
		
		// Initialize web settings
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(mFixedSize);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
				Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			// Turn off hardware acceleration for versions 4.0 and 4.0.3
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			mWebView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
		}
		
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				mContentLoaded = true;
				if (DebugLog.isInDebugMode()) DebugLog.d("tag=" + getTag(), "measuredH=" + getMeasuredHeight());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (mWebViewListener != null)
				{
					mWebViewListener.onOverrideUrlLoading(url);
				}
				else
				{
					ModuleUtilities.launchWebview((SmartModuleActivity) mContext, url);
				}
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

				DebugLog.d("WebViewComponent_SslError=" + error.toString());

				HttpUtils.processSslError(mContext, handler, error);

			}
		});
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params)
	{
		if (mWebView != null)
		{
			// Gives the inner WebView its own FrameLayout params with the same width and height,
			// before the component itself is resized.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(params.width, params.height);
			mWebView.setLayoutParams(layoutParams);
		}
		
		super.setLayoutParams(params);
	}
	
	@Override
	protected void updateComponentData(Object data)
	{
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "updateComponentData()", data, "---");
		
		if (mWebView == null)
		{
			initializeComponent();
		}
		
		// Only String data is treated as a URL. Any other data type is ignored after
		// initialization.
		if (data instanceof String)
		{
			// Simple URL data
			loadUrl((String) data);
		}
	}
	
	@Override
	public String getText()
	{
		// getText and getData both return the last raw URL or HTML text passed in, not the wrapped
		// HTML built by loadData.
		return mData;
	}
	
	@Override
	public String getData()
	{
		return mData;
	}
	
	@Override
	public void setWebViewListener(WebViewListener webViewListener)
	{
		mWebViewListener  = webViewListener;
	}
	
	protected void loadUrl(String url)
	{
		if (mWebView != null)
		{
			// mData is only updated when the WebView exists, so a call before initialization
			// leaves the previous value.
			mData = url;
			mWebView.loadUrl(mData);
		}
	}
	
	public void loadData(String data, String mimeType, String encoding)
	{
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "loadData()", data, mimeType, encoding, "---");
		
		if (mWebView != null)
		{
			mData = data;
			
			// The placeholder is wrapped in bold first and italic second. With both set, the
			// result is "<i><b>%s</b></i>".
			String fontString = "%s";
			if (mTextBold)
			{
				fontString = "<b>" + fontString + "</b>";
			}
			if (mTextItalic)
			{
				fontString = "<i>" + fontString + "</i>";
			}
			String stringFormat = "<body style=\"display: vertical-align: middle; text-align: %s; color: %s\">"
					+ fontString + "</body>";
			String dataString = String.format(stringFormat, mTextAlignment.name(), 
					ColorUtils.parseHexColorNoTransparency(mTextColorHex), mData);
			int measuredH = -1;
			try
			{
				// URLEncoder turns spaces into "+", which the WebView would show literally.
				// Replacing them turns "a b" into "a%20b", which decodes back to a space.
				String encodedData = URLEncoder.encode(dataString, "utf-8").replaceAll("\\+", "%20");

				mWebView.loadData(encodedData, mimeType, encoding);
				
				measuredH = mWebView.getMeasuredHeight();
			}
			catch (UnsupportedEncodingException e)
			{
				DebugLog.ex(e);
				
				// Marks content as loaded even though nothing was loaded, so the pre-draw listener
				// can still finish and report.
				mContentLoaded = true;
			}
			DebugLog.d("measuredH=" + measuredH, "dataString=" + dataString);
			// Sets a black background with an alpha of 1 out of 255.
			mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
		}
	}
	
	/* ****************************************************************************
	 * 
	 * Web view height adjusting
	 * 
	 *****************************************************************************/

	public void setupLayoutListener(OnWebViewLayoutListener layoutListener, int viewHeight)
	{
		if (mWebView == null)
		{
			initializeComponent();
		}
		
		mLayoutListener = layoutListener;
		mViewHeight = viewHeight;
		
		// The observer is cached on the first call, but each call adds another pre-draw listener.
		if (mViewTreeObserver == null)
		{
			mViewTreeObserver = mWebView.getViewTreeObserver();
		}
		
		mViewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
		{
			@Override
			public boolean onPreDraw()
			{
				int measuredHeight = mWebView.getMeasuredHeight();
				// Returning false below cancels the current draw pass, so drawing stays suppressed
				// until a height above 0 or loaded content lets the listener remove itself.
				if (measuredHeight > 0 || mContentLoaded)
				{
					final String tag = (String) getTag();
					if (TextUtils.isEmpty(tag))
					{
						// Simple calculation
						mWebView.getViewTreeObserver().removeOnPreDrawListener(this);
						
						calculateYPosition(measuredHeight);
					}
					else
					{
						// Preventing infinity loop of layout changes
						if (mOnPreDrawCounter == null)
						{
							mOnPreDrawCounter = new WebViewOnPreDrawCounter(tag);
						}
						// For tagged views, the listener is removed only once the counter reports
						// the height has stopped growing. The counter is created once and keeps
						// the first tag it saw.
						if (mOnPreDrawCounter.validatePreDraw(measuredHeight))
						{
							mWebView.getViewTreeObserver().removeOnPreDrawListener(this);
							
							calculateYPosition(measuredHeight);
						}
					}
				}
				return false;
			}
		});
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (DebugLog.isInDebugMode()) DebugLog.d("tag=" + getTag(), "h=" + h, "oldh=" + oldh);
	}
	
	private void calculateYPosition(int measuredHeight)
	{
		mContentLoaded = true;
		// Only growth is reported. For example, a measured height of 420 against a view height of
		// 300 gives 120, while 250 against 300 gives 0. Empty data always reports 0.
		int deltaHeight = Math.max(measuredHeight - mViewHeight, 0);
		if (TextUtils.isEmpty(mData))
		{
			deltaHeight = 0;
		}
		
		double bottomYPosition = getThemeBottomPositionY();
		String tag = (String) getTag();
		// mLayoutListener is set in setupLayoutListener before any listener that reaches this call
		// is added.
		mLayoutListener.onWebViewHeightChange(tag, mViewHeight, deltaHeight, bottomYPosition);
	}
	
	private double getThemeBottomPositionY()
	{
		return mThemePositionY + mThemeHeight;
	}
	
	private class WebViewOnPreDrawCounter
	{
		private static final int PREDRAW_STABLE_LIMIT = 50;
		private final String mTag;
		private int mViewHeight;
		private int mCounter;
		
		WebViewOnPreDrawCounter(String tag)
		{
			mTag = tag;
		}
		
		boolean validatePreDraw(int measuredHeight)
		{
			DebugLog.d(mTag, "mViewHeight=" + mViewHeight, "measuredHeight=" + measuredHeight);
			
			// Simple check of pre draw validation for infinity loop
			boolean isRemoveListener = false;
			// Tracks the largest height seen, and restarts the count whenever the height grows.
			// For example, heights 100, 200 and then 200 on each later pass return true on the
			// 51st pass without growth. The state is then reset so the counter can be reused.
			if (mViewHeight < measuredHeight)
			{
				mViewHeight = measuredHeight;
				mCounter = 0;
			}
			else
			{
				mCounter++;
				if (mCounter > PREDRAW_STABLE_LIMIT)
				{
					mViewHeight = 0;
					mCounter = 0;
					isRemoveListener = true;
				}
			}
			return isRemoveListener;
		}
	}
	
	public interface OnWebViewLayoutListener
	{
		void onWebViewHeightChange(String tag, int viewHeight, int deltaHeight, double themeBottomPositionY);
	}
	
}
