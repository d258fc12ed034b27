/*
 * Builds a non-cancelable message dialog from a received title, message and optional deep link.
 * The OK button dismisses the dialog and, when a link is present, posts a message to a main-looper
 * handler that asks a SmartModuleActivity to open the link. A Cancel button is added only when a
 * link exists.
 */
package com.lormeno.mobileapp.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class GcmReceivedAlert extends AlertBase 
{
    private static final String         DEF_TITLE               = "";
    private static final String         DEF_MSG                 = "";        
    private static final int            LAUNCH_GIMBAL_DEEPLINK  = 100;
    
    private String                      mDeepLinkUrl;
    
    public GcmReceivedAlert(Activity appActivity, String title, String msg, String deepLink)
    {
        super(appActivity);
        
        // The link is stored trimmed; a null or empty link leaves mDeepLinkUrl null, which
        // suppresses both the Cancel button and the launch.
        if (!TextUtils.isEmpty(deepLink))
            mDeepLinkUrl = deepLink.trim();
        
        // Setup the alert dialog            
        mBuilder = new AlertDialog.Builder(appActivity);                    
        mBuilder.setCancelable(false);
        // Null title or message falls back to the defaults instead of being passed to the builder.
        mBuilder.setTitle(((title == null)?DEF_TITLE:title));
        mBuilder.setMessage(((msg == null)?DEF_MSG:msg));

        mBuilder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
            {
            @Override
            public void onClick(DialogInterface diface, int arg1)
            {                
                diface.dismiss();
                if (AppUtility.isValidString(mDeepLinkUrl))
                {
                    mHandelr.sendEmptyMessage(LAUNCH_GIMBAL_DEEPLINK);
                }
            }
        });
        
        if (!TextUtils.isEmpty(mDeepLinkUrl))
        {
            mBuilder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
            {            
                @Override
                public void onClick(DialogInterface diface, int arg1)
                {
                    diface.dismiss();
                }
            });
        }
    }
    
    /**
     * Field initialisers run before the constructor body, so this handler exists by the time the
     * OK listener can fire. Hosts that are not a SmartModuleActivity ignore the link, and the
     * trailing removeMessages drops any duplicate launch request still queued.
     */
    private Handler mHandelr = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == LAUNCH_GIMBAL_DEEPLINK)
                {
                    DebugLog.d ("mDeepLinkUrl="+mDeepLinkUrl);
                    if (mActivity instanceof SmartModuleActivity)
                    {
                        if (!((SmartModuleActivity)mActivity).launchDeepLinkUri(Uri.parse(mDeepLinkUrl)))
                        {
                            
                        }
                    }

                    removeMessages(LAUNCH_GIMBAL_DEEPLINK);
                }
            }
        };
}
