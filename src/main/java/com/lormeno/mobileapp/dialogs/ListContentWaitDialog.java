/*
 * Manages a download progress dialog through static state shared by all instances: the activity,
 * the dialog and a handler that runs a small timed state machine. On a popout task the handler
 * shows a cancelable ProgressDialog and starts a one-second countdown that dismisses it when it
 * expires. Cancelling stops the countdown and pops the back stack. The static updateDisplayMessage
 * and dismissDownloadWaitDlg act only on a dialog that exists and is showing, and dismissal is
 * further gated by SHOW_DOWNLOAD_CONTENT_WAIT_DIALOG.
 */
package com.lormeno.mobileapp.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class ListContentWaitDialog 
{
    private static WaitDialogHandler             mWaitDialogHandler        = null;
    private static ProgressDialog                mWaitDialog               = null;
    /**
     * While this is false, dismissDownloadWaitDlg returns without touching the dialog.
     */
    public static final boolean                  SHOW_DOWNLOAD_CONTENT_WAIT_DIALOG = false;
    private static final boolean                 TIMEOUT_DOWNLOAD_CONTENT_WAIT_DIALOG = true;
    private static SmartModuleActivity           mSmartActivity    = null;    
    

    /**
     * Created without an explicit looper, so it runs on the looper of the thread that constructs
     * ListContentWaitDialog. Every task travels under the single what code WDH_MSG_WHAT, with the
     * task id in the data bundle.
     */
    private static class WaitDialogHandler extends Handler
    {
        private static final String  WDH_MSG_KEY           = "msg_key";
        private static final int     WDH_MSG_WHAT          = 100;

        private static final int     WDH_TASK_POPOUT_DLG   = 101;
        private static final int     WDH_TASK_UPDATE_DLG   = 102;
        private static final int     WDH_TASK_DISMISS_DLG  = 103;

        private static final int     DELAY_SEC             = 1;
        private static final int     TIMEOUT_SEC           = 240;
        private static final int     INTERVAL_SEC          = 1;
        private static final int     RESULT_SEC            = 0;

        private String               mDialogMsgFormat      = null;
        private int                  mRemainSec            = 0;


        public WaitDialogHandler(Context appContext)
        {
            mDialogMsgFormat = appContext.getString(R.string.Please_wait_cancel);
        }
        

        /**
         * A delay of zero or less sends at once; otherwise seconds are converted to milliseconds,
         * so 1 second becomes 1000 ms.
         */
        private void startTask(int task, int delaySec)
        {
            Bundle      b  = new Bundle();
            b.putInt(WDH_MSG_KEY, task);
            Message     msg = obtainMessage(WDH_MSG_WHAT);
            msg.setData(b);

            if (delaySec > 0)
            {
                sendMessageDelayed(msg, delaySec*1000L);
            }
            else
            {
                sendMessage(msg);
            }
        }
        
        
        /**
         * Resets the countdown and drops every pending task message, since all tasks share one
         * what code.
         */
        private void stopTask()
        {
            mRemainSec  = 0;
            removeMessages(WDH_MSG_WHAT);
        }
        
        
        @Override
        public void handleMessage(Message msg)
        {
            int         task = msg.getData().getInt(WDH_MSG_KEY);
            if (msg.what == WDH_MSG_WHAT)
            {
                // Removing queued messages first keeps at most one pending task, so a new popout
                // or dismiss replaces any tick still waiting.
                removeMessages(msg.what);
                switch (task)
                {
                    case WDH_TASK_POPOUT_DLG:
                    {
                        mWaitDialog =
                        ProgressDialog.show (mSmartActivity, mSmartActivity.getString(R.string.Download_content),
                                      mSmartActivity.getString(R.string.Please_wait_cancel), true, true,

                                      new DialogInterface.OnCancelListener()
                                      {
                                          @Override public void onCancel(DialogInterface arg0)
                                          {
                                              DebugLog.d ("cancel mLoadListProgressDlg");
                                              stopTask();
                                              mSmartActivity.smartPopBackStackImmediate(true);
                                          }
                                      });

                        // Countdown trace: the first update runs at once with 240 remaining. Each
                        // tick schedules the next one a second later and then decrements, so after
                        // 240 delayed ticks the count is 0 and the following tick sends the
                        // dismiss task, about 240 seconds after the popout.
                        mRemainSec            = TIMEOUT_SEC;
                        startTask(WDH_TASK_UPDATE_DLG, RESULT_SEC);
                        break;
                    }
                    
                    case WDH_TASK_UPDATE_DLG:
                    {
                        if (mRemainSec > 0)
                        {
                            startTask(WDH_TASK_UPDATE_DLG, DELAY_SEC);
                            mRemainSec--;
                        }
                        else
                            startTask(WDH_TASK_DISMISS_DLG, RESULT_SEC);
                        break;
                    }
                    
                    case WDH_TASK_DISMISS_DLG:
                    {
                        // Passes true, so when dismissal is enabled an expired wait also pops the
                        // back stack.
                        dismissDownloadWaitDlg(true);
                        break;
                    }
                    
                    default:
                    {
                        break;
                    }
                }
            }
        }
    }


    /**
     * Each new instance overwrites the static activity and handler, so the latest constructed
     * instance serves all static calls.
     */
    public ListContentWaitDialog(SmartModuleActivity appActivity)
    {
        mSmartActivity = appActivity;
        // Wait dialog handler
        mWaitDialogHandler        = new WaitDialogHandler(mSmartActivity);  
    }


    /**
     * The delay flag is only logged; the method just refreshes the message of a dialog that is
     * already showing.
     */
    public void showDownloadWaitDlg(boolean delay) 
    {
        DebugLog.d("delay="+delay);
        // not needed anymore since mWaitDialog is always null...
        updateDisplayMessage(mSmartActivity.getString(R.string.Please_wait_cancel));    
    }

    public static void dismissDownloadWaitDlg(boolean popBackStackAfter)
    {
        DebugLog.d("popBackStackAfter="+popBackStackAfter);
        if (SHOW_DOWNLOAD_CONTENT_WAIT_DIALOG)
        {
            if (mWaitDialog != null)
            {
                if (mWaitDialog.isShowing())
                {
                    mWaitDialog.dismiss();

                    // IF new list arrive and pop out first
                    if (popBackStackAfter)
                    {
                        // The back stack is popped only when the dialog was actually showing and
                        // has just been dismissed here.
                        mSmartActivity.smartPopBackStackImmediate(true);
                    }
                }
            }            
        }
    }


    public static void updateDisplayMessage(String displayMsg) 
    {
        if (mWaitDialog != null)
        {
            if (mWaitDialog.isShowing())
            {
                mWaitDialog.setMessage(displayMsg);
            }
        }        
    }


}
