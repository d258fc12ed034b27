package com.lormeno.mobileapp.modules.webapplet;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Object the applet's pages reach as "MOST" in JavaScript.
 */
public class WebAppletInterface
{
    private WebView mWebView;

    public WebAppletInterface(SmartModuleActivity activity, WebView webView)
    {
        mWebView = webView;
    }

    /**
     * Sets what the back key does in the applet: "-1" leaves it, "0" goes back in the page
     * history, any other value is a javascript: URL to run or a location to open, once.
     */
    @JavascriptInterface
    public void setBackBehavior(final String backBehavior)
    {
        DebugLog.d("backBehavior=" + backBehavior);
        // JavaScript calls arrive on a background thread; the back key reads the value on the UI
        // thread.
        mWebView.post(new Runnable()
        {
            @Override
            public void run()
            {
                WebAppletFragment.setBackBehavior(backBehavior);
            }
        });
    }
}
