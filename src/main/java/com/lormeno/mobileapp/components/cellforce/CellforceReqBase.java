/*
 * Base request that posts to a Cellforce URL and retries after failures. The constructor stores
 * the URL, the send limit and the retry interval, and fills the static api key, app id and device
 * id, creating the device id when it is empty. sendCellforcePost builds the body params and starts
 * an AsyncTask that posts on a background thread, reads the whole body and parses it as JSON into
 * a CellforceResponse. On the main thread handleCellforceResponse then counts failures and
 * reschedules sendCellforcePost through the Handler. Because the credentials are static, every
 * instance shares them and the last constructor call sets them.
 */
package com.lormeno.mobileapp.components.cellforce;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.components.cellforce.response.CellforceResponse;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class CellforceReqBase {
    private static final int HANDLER_MSG_SEND_POST = 0;
    /**
     * Static, so shared by all request instances and overwritten by each constructor.
     */
    protected static String mCellforceApiKey;
    protected static String mCellforceAppId;
    protected static String mCellforceDeviceId;

    protected Context mContext;
    protected String mCellforceURL;
    protected int mSendCount = 0;
    protected int mSendPostLimit;
    protected int mSendIntervalSec;
    /**
     * Label for the post currently in progress, set in doHttpPost and cleared in onPostExecute;
     * shown in the response dialog and the log messages.
     */
    protected String mCurPostAction; // used for debug
    protected ContentValues mHttpParams;
    protected AlertDialog mResponseDlg;

    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, so instances
     * must be created on a thread that has one, such as the main thread.
     */
    protected Handler mCellforceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_MSG_SEND_POST) {
                sendCellforcePost();
            }
        }
    };

    public CellforceReqBase(Context context, String apiKey,
                            String cellforceURL, int sendLimit, int sendIntervalSec) {
        mContext = context;
        mCellforceApiKey = apiKey;
        mCellforceURL = cellforceURL;
        mSendPostLimit = sendLimit;
        mSendIntervalSec = sendIntervalSec;

        mCellforceAppId = SmartApplication.sAppCredentials.getBackOfficeCredentials().backOfficePackageId;
        // When no device id is stored, the value returned by setMDG is used instead.
        mCellforceDeviceId = SmartApplication.sAppCredentials.getMDG();
        if (TextUtils.isEmpty(mCellforceDeviceId)) {
            mCellforceDeviceId = SmartApplication.sAppCredentials.setMDG();
        }
    }

    /**
     * Builds the debug dialog from the current post label, the credentials and the response
     * fields.
     */
    protected void showCellforceResponseDlg(CellforceResponse cellforceResponse) {
        AlertDialog.Builder buld = new AlertDialog.Builder(mContext);
        buld.setCancelable(true).setTitle("Response");

        buld.setMessage(String.format(
                "Post=%s\nApiKey=%s\nAppId=%s\nDeviceId=%s\nURL=%s\nStatus=%s\nDetails=%s\nErrCode=%s",
                mCurPostAction, mCellforceApiKey, mCellforceAppId, mCellforceDeviceId,
                mCellforceURL, cellforceResponse.mStatus, cellforceResponse.mDetails, cellforceResponse.mErrCode));

        buld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Dismisses a dialog that is still showing so that only one response dialog is visible at
        // a time.
        if (mResponseDlg != null) {
            if (mResponseDlg.isShowing()) {
                mResponseDlg.dismiss();
            }
        }

        mResponseDlg = buld.create();
        mResponseDlg.show();
    }

    protected void sendCellforcePost() {
        executeCellforcePostTask(mCellforceURL);
    }

    protected boolean constructHttpParams() {
        // If any of the three credentials is invalid, returns false and leaves mHttpParams as it
        // was; otherwise it is replaced by a fresh ContentValues, so anything added before this
        // call is lost. The api key goes in a header, not in these params.
        boolean constructHttp = false;
        if (AppUtility.isValidString(mCellforceApiKey)
                && AppUtility.isValidString(mCellforceAppId)
                && AppUtility.isValidString(mCellforceDeviceId)) {
            mHttpParams = new ContentValues();
            mHttpParams.put(CellforceBaseParams.APPLICATIONID, mCellforceAppId);
            mHttpParams.put(CellforceBaseParams.DEVICEID, mCellforceDeviceId);
            constructHttp = true;
        }

        DebugLog.d("URL="+mCellforceURL, "constructHttp="+constructHttp);
        return constructHttp;
    }

    protected void handleCellforceResponse(CellforceResponse cellforceResponse) {
        // A null response from an I/O or JSON failure counts as a failure, just like any status
        // other than "success". With limit 3 and interval 2: failure 1 makes the count 1, and
        // since 1 < 3 a retry is sent after 2000 ms; failure 2 retries again; failure 3 makes the
        // count 3 and stops. A negative interval schedules nothing, but the count still rises.
        if (cellforceResponse == null || !"success".equals(cellforceResponse.mStatus)) {
            ++mSendCount;
            DebugLog.d(String.format(mCurPostAction+" Post failed: retry=%s of %s", mSendCount, mSendPostLimit));
            if (mSendCount < mSendPostLimit) {
                if (mSendIntervalSec == 0) {
                    mCellforceHandler.sendEmptyMessage(HANDLER_MSG_SEND_POST);
                } else if (mSendIntervalSec > 0) {
                    mCellforceHandler.sendEmptyMessageDelayed(HANDLER_MSG_SEND_POST, mSendIntervalSec*1000L);
                }
            }
        } else {
            DebugLog.d(mCurPostAction+" Post succeeded");
            // Success resets the counter, so later failures get the full retry budget again.
            mSendCount = 0;
        }
    }

    //////////////// AsyncTask Methods ////////////////////////////////////////
    protected synchronized void executeCellforcePostTask(String uriString) {
        // If the params cannot be built, no task is started and handleCellforceResponse is not
        // called, so no retry is scheduled either.
        boolean constructHttp = constructHttpParams();
        DebugLog.d("URL="+uriString);
        if (constructHttp) {
            new CellforcePostTask().execute(uriString);
        }  else {
            DebugLog.d("Invalid http parameters");
        }
    }

    protected static class CellforceBaseParams {
        // Header param
        public static final String APIKEY = "apikey";

        public static final String APPLICATIONID = "applicationid";
        public static final String DEVICEID = "deviceid";
    }

    private void resetCurrentPost() {
        mCurPostAction = null;
    }

    /**
     * Labels add, update and remove actions by name; otherwise a non-empty location means
     * "location" and anything else "targets". It reads mHttpParams on the background thread.
     */
    private void setCurrentPost() {
        resetCurrentPost();
        String post = mHttpParams.getAsString("action");
        if ("add".equals(post) ||
                "update".equals(post) ||
                "remove".equals(post)) {
            mCurPostAction = post;
        } else if (AppUtility.isValidString(mHttpParams.getAsString("location"))) {
            mCurPostAction = "location";
        } else {
            mCurPostAction="targets";
        }
    }

    private class CellforcePostTask extends AsyncTask<String, Integer, CellforceResponse> {
        @Override
        protected CellforceResponse doInBackground(String... params) {
            // params[0] is the URL given to execute in executeCellforcePostTask.
            return doHttpPost(params[0]);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(CellforceResponse response) {
            // Runs on the main thread, so the retry Handler and the dialog are touched there.
            handleCellforceResponse(response);
            resetCurrentPost();
        }

        ////////////// PRIVATE Methods ///////////////////////////////////////////////////////
        private CellforceResponse doHttpPost(String uriString) {
            setCurrentPost(); // for debug
            ContentValues httpHeaders = new ContentValues();
            httpHeaders.put(CellforceBaseParams.APIKEY, mCellforceApiKey);

            try {
                HttpURLConnection urlConnection = HttpUtils.getUrlConnection(
                        mContext,
                        "POST",
                        uriString,
                        mHttpParams,
                        httpHeaders,
                        false,
                        null,
                        null,
                        false,
                        null,
                        false);
                // A null connection or stream returns null, as does an IOException, including the
                // one HttpURLConnection.getInputStream throws for error statuses; all of these
                // count as failures.
                if (urlConnection != null) {
                    InputStream is = urlConnection.getInputStream();
                    if (is != null) {
                        return decodeHttpResponse(is);
                    }
                }
            } catch (IOException e) {
                DebugLog.e(e);
            }
            return null;
        }

        private CellforceResponse decodeHttpResponse(InputStream inputStream) throws IOException {
            StringBuilder retVal = new StringBuilder();
            InputStreamReader is = null;
            BufferedReader br = null;
            try {
                is = new InputStreamReader(inputStream);
                br = new BufferedReader(is);
                String line;

                // readLine removes line breaks, so the lines are joined without them, which does
                // not affect the JSON parse.
                while ((line = br.readLine()) != null) {
                    retVal.append(line);
                }
            } finally {
                // Closing the InputStreamReader also closes the stream under it.
                if (is != null) {
                    is.close();
                }
                if (br != null) {
                    br.close();
                }
            }

            String responseText = retVal.toString();
            DebugLog.d("responseText = " + responseText);
            CellforceResponse response = null;
            // A body that is not a JSON object leaves the response null, which counts as a failed
            // post.
            try {
                JSONObject jo = new JSONObject(responseText);
                response = new CellforceResponse(jo);
            } catch (JSONException e) {
                DebugLog.e(e);
            }

            return response;
        }
    }
}
