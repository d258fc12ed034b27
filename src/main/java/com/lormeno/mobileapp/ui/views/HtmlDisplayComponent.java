/*
 * Web view component that shows HTML either fetched from a URL or supplied inline as a string or
 * as config data. Once the WebView is created, its default font size is taken from mTextSize.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class HtmlDisplayComponent extends WebViewComponent {

    public HtmlDisplayComponent(Context context, String dataType, String mboid, int width, int height) {
        super(context, dataType, mboid, width, height);
    }

    public HtmlDisplayComponent(Context context, int positionX, int positionY, int width, int height) {
        super(context, positionX, positionY, width, height);
    }

    public HtmlDisplayComponent(Context context, String dataType) {
        super(context, dataType);
    }

    public HtmlDisplayComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HtmlDisplayComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initializeComponent() {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "initializeComponent()", "---");

        // The parent creates mWebView, so the font size can only be applied after this call.
        super.initializeComponent();

        setFontSize();
    }

    @Override
    protected void updateComponentData(Object data) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "updateComponentData()", data, "---");

        if (mWebView == null) {
            initializeComponent();
        }

        if (data instanceof String) {
            String url = (String) data;
            // Any string beginning with http, https included, is loaded as a URL. Everything else
            // is treated as HTML markup in UTF-8.
            if (url.startsWith("http")) { // data might be a URL
                loadUrl(url);
            } else {
                loadData(url, "text/html; charset=UTF-8", null);
            }
        } else if (data instanceof ConfigJsonBaseData) {
            ConfigJsonBaseData baseData = (ConfigJsonBaseData) data;
            // mContentValue keeps its previous value when the display text is empty, yet the empty
            // markup is still loaded and replaces the page.
            if (!TextUtils.isEmpty(baseData.mDisplayText)) {
                mContentValue = baseData.mDisplayText;
            }
            loadData(baseData.mDisplayText, "text/html; charset=UTF-8", null);
        }
    }

    /**
     * Overrides the parent with a no-op, so no layout callback is registered for this component.
     */
    @Override
    public void setupLayoutListener(OnWebViewLayoutListener layoutListener, int defaultHeight) {
        // Nothing to do here
    }

    protected void setFontSize() {
        // Does nothing before the WebView exists.
        if (mWebView != null) {
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setDefaultFontSize(mTextSize);
        }
    }
}
