/*
 * Shows a locally stored HTML applet in a WebView and routes the links it opens. newInstance puts
 * the applet's folder into the fragment arguments, onCreate copies it into mFileLocation, and
 * onCreateView then configures the WebView, exposes a script bridge and loads that folder's
 * index.html. Link taps go through the WebViewClient: page-local URLs stay in the WebView, sms and
 * mailto links become intents built by smsIntent and emailIntent, and http and tel links open in
 * other apps. A static back-behavior string is shared by every instance.
 */
package com.lormeno.mobileapp.modules.webapplet;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.SmartFragmentBase;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebAppletFragment extends SmartFragmentBase
{
    private static final String AMP = "&";
    private static final String BCC = "bcc";
    private static final String BODY = "body";
    private static final String CC = "cc";
    private static final String HTTP = "http";
    private static final String JS_EXPOSE_NAME = "MOST";
    private static final String KEY_FILE_LOCATION = "key_file_location";
    private static final String MAILTO = "mailto:";
    private static final String QUESTION = "?";
    private static final String SMS = "sms";
    private static final String SMSTO = "smsto:";
    private static final String SUBJECT = "subject";
    private static final String TEL = "tel:";
    private static final String UTF8 = "utf-8";

    /**
     * Being static, a value set through setBackBehavior is seen by every instance and outlives any
     * single fragment; it starts as "0", and this class only stores and returns it.
     */
    private static String sBackBehavior = "0";
    private String mFileLocation;

    public static String getBackBehavior()
    {
        return sBackBehavior;
    }

    public static void setBackBehavior(String sBackBehavior)
    {
        WebAppletFragment.sBackBehavior = sBackBehavior;
    }

    /**
     * The arguments are the only place mFileLocation comes from; onCreate reads the location back
     * under KEY_FILE_LOCATION.
     */
    public static WebAppletFragment newInstance(String mboId, String fileLocation)
    {
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString(KEY_FILE_LOCATION, fileLocation);
        WebAppletFragment appletFragment = new WebAppletFragment();
        appletFragment.setArguments(args);
        return appletFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
        {
            mFileLocation = args.getString(KEY_FILE_LOCATION);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.webpage_layout, null);
        if (rootView != null)
        {
            if (rootView.findViewById(R.id.generic_webpage) != null)
            {
                WebView webView = ((WebView) rootView.findViewById(R.id.generic_webpage));
                if (webView != null)
                {
                    // The applet's page loads its own files; its scripts get no access to other
                    // files or origins.
                    webView.getSettings().setAllowFileAccess(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                        webView.getSettings().setAllowFileAccessFromFileURLs(false);
                    }
                    webView.getSettings().setJavaScriptEnabled(true);
                    // Uses the platform's default HTTP agent string in place of the WebView's own
                    // user agent.
                    String userAgent = System.getProperty("http.agent");
                    webView.getSettings().setUserAgentString(userAgent);
                    webView.getSettings().setDomStorageEnabled(true);
                    // Database storage is placed under the app's private data directory, built
                    // from its package name.
                    webView.getSettings().setDatabasePath("/data/data/" + mSmartActivity.getPackageName() + "/databases/");
                    // Page scripts reach the WebAppletInterface object as the global named MOST.
                    webView.addJavascriptInterface(new WebAppletInterface(mSmartActivity, webView),
                            JS_EXPOSE_NAME);
                    String indexUrl = "file:///" + mFileLocation + "index.html";
                    webView.loadUrl(indexUrl);
                    webView.setWebViewClient(new WebViewClient()
                    {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url)
                        {
                            // verifyUrl is true for every scheme other than http(s), mailto, sms,
                            // smsto and tel, such as the applet's own file: pages, which stay in
                            // this WebView.
                            if (verifyUrl(url))
                            {
                                view.loadUrl(url);
                            }
                            else if (!url.toLowerCase().startsWith(HTTP) && !url.toLowerCase().startsWith(TEL))
                            {
                                // Reached only for mailto, sms and smsto links; the "sms" prefix
                                // also covers "smsto".
                                if (url.toLowerCase().startsWith(SMS))
                                {
                                    smsIntent(url);
                                }
                                else if (url.toLowerCase().startsWith(MAILTO))
                                {
                                    emailIntent(url);
                                }
                            }
                            else
                            {
                                // Remaining http, https and tel links go to whatever app handles
                                // ACTION_VIEW for them.
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            }
                            // Returning true stops the WebView from navigating on its own, so the
                            // only in-view loads are the explicit loadUrl above.
                            return true;
                        }

                        @Override
                        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
                        {
                            DebugLog.d("WebApplet_SslError=" + error.toString());
                            // The handler is passed on, so proceeding or cancelling the load is
                            // decided by HttpUtils.processSslError.
                            HttpUtils.processSslError(mSmartActivity, handler, error);
                        }
                    });
                }
            }
        }
        return rootView;
    }

    private void smsIntent(String url)
    {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        int queryIndex = url.indexOf(QUESTION);
        // For "sms:12345?body=Hi%20there" the part before "?" is "sms:12345"; swapping "sms" for a
        // space and dropping "to" and ":" leaves " 12345", so the data becomes "smsto: 12345".
        // "smsto:12345" gives the same number.
        String smsNumber = (queryIndex >= 0 ? url.substring(0, queryIndex) : url).replace(SMS, " ").replace("to", "").replace(":", "");
        // Everything after "?" minus "body=" is percent-decoded, so the example's message is "Hi
        // there"; with no "?" the message is empty.
        String smsMessage = queryIndex >= 0 ? Uri.decode(url.substring(queryIndex + 1).replace("body=", "")) : "";
        smsIntent.setData(Uri.parse(SMSTO + smsNumber));
        smsIntent.putExtra("sms_body", smsMessage);
        startActivity(smsIntent);
    }

    private void emailIntent(String url)
    {
        String cc = "";
        String bcc = "";
        String subject = "";
        String body = "";
        int queryIndex = url.indexOf(QUESTION);
        String emailAddress = (queryIndex >= 0 ? url.substring(0, queryIndex) : url).replace(MAILTO, "");
        String query = queryIndex >= 0 ? url.substring(queryIndex + 1) : "";
        cc = seperateUrlParam(CC, query);
        bcc = seperateUrlParam(BCC, query);
        subject = seperateUrlParam(SUBJECT, query);
        body = seperateUrlParam(BODY, query);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Absent parameters still produce one-element arrays holding an empty string.
        emailIntent.putExtra(Intent.EXTRA_CC, new String[] { cc });
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });
        emailIntent.putExtra(Intent.EXTRA_BCC, new String[] { bcc });
        // The chooser lets the user pick a mail app rather than going straight to a default
        // handler.
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    /**
     * The value of the query's "key=" parameter, or "" without one; the key is matched only at a
     * parameter's start, so "cc" is not found inside "bcc" or an address.
     */
    private String seperateUrlParam(String paramKey, String query)
    {
        String param = "";
        // Prefixing "&" lets the first parameter match like the others, and since the match begins
        // at that added "&", keyIndex is also where "key=" starts in the unprefixed query: in
        // "bcc=x&cc=y" the search for "&cc=" returns 6, and query.substring(6) is "cc=y".
        int keyIndex = (AMP + query).toLowerCase().indexOf(AMP + paramKey + "=");
        if (keyIndex < 0)
        {
            return param;
        }
        try
        {
            param = query.substring(keyIndex);
            if (param.contains(AMP))
            {
                // Cutting at the first "&" drops the following parameters before the value is
                // split from its key at the first "=".
                param = param.substring(0, param.toLowerCase().indexOf(AMP));
            }
            param = param.substring(param.toLowerCase().indexOf("=") + 1);
            // URLDecoder turns "+" into a space as well as decoding percent escapes.
            param = URLDecoder.decode(param, UTF8);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return param;
    }

    private boolean verifyUrl(String url)
    {
        // The prefix checks are case-insensitive, and "http" matches "https" as well.
        return !(url.toLowerCase().startsWith(HTTP) || url.toLowerCase().startsWith(MAILTO)
                 || url.toLowerCase().startsWith(SMS) || url.toLowerCase().startsWith(SMSTO) || url
                                .toLowerCase()
                                .startsWith(TEL));
    }
}
