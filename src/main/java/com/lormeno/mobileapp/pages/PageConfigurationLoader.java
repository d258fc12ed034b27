/*
 * Fetches a page's configuration in the background the first time it is needed, parses it into the
 * given PageConfiguration and returns that same object.
 */
package com.lormeno.mobileapp.pages;

import android.content.Context;

import com.lormeno.mobileapp.components.httpRequest.DownloadConfigRequest;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTPage;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class PageConfigurationLoader extends BaseLoader {

    protected PageConfiguration mPageConfiguration;

    public PageConfigurationLoader(Context context, PageConfiguration pConfig) {
        super(context);
        DebugLog.method(7, context, pConfig);

        mPageConfiguration = pConfig;
    }

    @Override
    public Object loadInBackground() {
        DebugLog.method(5);

        PageConfiguration pConfig = null;
        try {
            // An already loaded configuration skips the download and is returned unchanged. A null
            // configuration fetches nothing, and the method returns null.
            if (mPageConfiguration == null || !mPageConfiguration.isLoaded()) {
                //Request the downloaded config content and add it to the PageConfiguration object
                String dataString = null;
                if (mPageConfiguration != null) {
                    DownloadConfigRequest request = new DownloadConfigRequest(mSmartModuleActivity, mPageConfiguration.configurationUrl, mPageConfiguration.pageId);
                    dataString = request.makeRequest();
                    // An invalid response leaves configDataPage null, so the object still reports
                    // unloaded and a later load tries again.
                    if (AppUtility.isValidString(dataString)) {
                        mPageConfiguration.configDataPage = new ConfigRESTPage(dataString, false);
                    }
                }

                DebugLog.d(dataString);
            }

            // This is reached only if nothing above threw. Any exception from the request or the
            // parser makes the method return null instead.
            pConfig = mPageConfiguration;
        } catch (Exception e) {
            DebugLog.ex(e);
        }
        DebugLog.method(6, pConfig);

        return pConfig;
    }
}
