package com.lormeno.mobileapp.managers;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.components.httpRequest.DownloadContentRequest;
import com.lormeno.mobileapp.components.httpRequest.MSHttpResponse;
import com.lormeno.mobileapp.config_json.ConfigJsonCustomAlertData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMOptionsData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData;
import com.lormeno.mobileapp.content_xml.CacheXmlFile;
import com.lormeno.mobileapp.content_xml.ListXmlParser;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.FlexModulesTable;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.cache.CacheManager;
import com.lormeno.mobileapp.utilities.cache.CacheUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Loads one DCM module's list content from the network, falling back to the local cache, and
 * parses it into ContentValues rows for the module identified by mMboId.
 */
public class ContentManager
{
	private Context mContext;
	private ConfigJsonDCMData mModuleConfig;
	private ListXmlParser mListXmlParser;
	private CacheXmlFile mCacheXmlFile = null;
	private boolean mIsDataRemoteHosted = false;
	private String mMboId;
	private MSHttpResponse mHttpResponse; 

	public ContentManager(Context context, String mboId, ConfigJsonDCMData configData)
	{
		mContext = context;
		mMboId = mboId;
		
		// When no config is passed, the saved per-module config is used. If none is saved either,
		// mModuleConfig stays null, and so do the parser and the remote-hosted flag.
		if (configData == null)
		{
			// Load module config json
			ModuleConfigJsonPrefs moduleConfigJsonPrefs = ModuleConfigJsonPrefs.getInstance(context);
			JSONObject configJO = moduleConfigJsonPrefs.getModuleConfigJsonObject(mboId);
			
			if (configJO != null)
			{
				mModuleConfig = new ConfigJsonDCMData(configJO, false);
			}
		}
		else
		{
			mModuleConfig = configData;
		}
		
		if (mModuleConfig != null)
		{
			mListXmlParser = new ListXmlParser(mModuleConfig);
			
			mIsDataRemoteHosted = mModuleConfig.isDataRemoteHosted();
		}
	}
	
	/**
	 * Get the dcm module's list content. Will attempt to get the list content by calling an
	 * http request to then cache as cache.xml file. Then will parse the list content
	 * from the cache.xml file and return the parsed result as an ArrayList.
	 * 
	 * For flex modules, will force or not force download based on whether the ServerLastContentUpdate
	 * field in Config_json is greater than the ServerLastContentUpdate field in FlexModules table for
	 * the specific mboid.
	 * 
	 * @param <b>url</b> The URL to call the http request with. If passed, then will use this
	 * instead of the default retrieve url specified in the config json.
	 * @param <b>forceDownload</b> Whether to force the http download on this call. If true, will always 
	 * make an http request to the specified url.
	 * @param <b>isFlexModule</b> Whether we get flex module content. So we can use the module table contentvalues as return if appropriate.
	 * @return The ArrayList of the cache xml content parsed,
	 *        otherwise null.
	 */
	public ArrayList<ContentValues> getContent(String url, boolean forceDownload, boolean isFlexModule)
	{
		DebugLog.startPerformance();
		
		ArrayList<ContentValues> alCV = null;
		String contentUrl = null;

		if (AppUtility.isValidString(url))
		{	// use the arg param as url
			contentUrl = url;
		}
		else if ((mModuleConfig != null) && (mModuleConfig.dcmOptions != null))
		{	// use the default module config retrieve url
			contentUrl = mModuleConfig.dcmOptions.mRetrieve.url;
		}

		if (TextUtils.isEmpty(contentUrl))
		{
			DebugLog.endPerformance();
			return null;
		}
		// A download is attempted only when forced, when the data is remote hosted, or when the
		// config reports newer content. Otherwise the method returns null without touching the
		// cache.
		if (forceDownload || mIsDataRemoteHosted || checkContentUpdateDateInConfig(isFlexModule))
		{
			// Cleared first so a stale file from an earlier call is never parsed as new content. A
			// null after the network step means nothing was stored.
			mCacheXmlFile = null;

			if (AppUtility.isNetworkConnected(mContext))
			{
				DownloadContentRequest request = new DownloadContentRequest(mContext, contentUrl, mModuleConfig);
				mHttpResponse = request.makeRequest();
				DebugLog.d("url=" + contentUrl);

				if (mHttpResponse != null)
				{
					switch (mHttpResponse.respCode)
					{
						case HttpURLConnection.HTTP_OK:
							// An empty 200 body is not cached, so the code falls through to the
							// cached copy below.
							if (AppUtility.isValidString(mHttpResponse.bodyText))
							{
								// cache the output first; everything else works from the cache.
								mCacheXmlFile = new CacheXmlFile(mContext, null, null);
								mCacheXmlFile.storeCacheXml(mHttpResponse.bodyText);
							}
							break;

						// 304 for a flex module means the rows already in its data table are
						// current, so they are returned without parsing.
						case HttpURLConnection.HTTP_NOT_MODIFIED:
							if (isFlexModule)
							{// if 304 and is flex module.
								FlexModuleDataTable flexDataTable = new FlexModuleDataTable(mContext, mMboId);
								alCV = flexDataTable.getContentValues(null, null, null, null);
								DebugLog.endPerformance();
								return alCV;
							}
							break;
						default:
							// do nothing
							break;
					}
				}
			}

			DebugLog.d("After store mCacheXmlFile=" + mCacheXmlFile);

			if (mCacheXmlFile == null)
			{	// failed store server content, try read content from cache
				// A new cache file is created before the table check. getRootNodeId can therefore
				// return a value even when this branch returns null.
				mCacheXmlFile = new CacheXmlFile(mContext, null, null);

				FlexModuleDataTable flexDataTable = new FlexModuleDataTable(mContext, mMboId);
				// If the module's data table already holds rows, null is returned. Callers must
				// read existing data from the table themselves.
				if (!flexDataTable.isEmptyOrNotExists())
				{// module data table already has content
					DebugLog.endPerformance();
					return null;
				}

				try
				{
					InputStream inputStream = CacheManager.getContent(mContext, mMboId);
					mCacheXmlFile.storeCacheXml(inputStream);
				}
				catch (IOException e)
				{
					DebugLog.e(e);
				}
			}

			// Keywords, CTI and classifications are parsed into storage before the list itself,
			// all from the same cache file.
			if (mCacheXmlFile != null && mListXmlParser != null && AppUtility.isValidString(mMboId))
			{
				// after any http and cache processing, we now have a mCacheXmlFile
				CacheUtilities.parseXmlKeywords(mContext, mListXmlParser, mCacheXmlFile, mMboId);
				CacheUtilities.parseXmlCTI(mContext, mCacheXmlFile, mMboId);
				CacheUtilities.parseXmlClassifications(mContext, mCacheXmlFile, mMboId);

				// This dereferences mModuleConfig and mListXmlParser. Both are non-null only when
				// a config was found in the constructor.
				alCV = mListXmlParser.parseXmlContentData(mCacheXmlFile, false, mModuleConfig.contentItemMeta.mContentItemXPath);

				DebugLog.d("parse xml result=" + (alCV == null ? alCV : alCV.size()));
				DebugLog.endPerformance();
				return alCV;
			}
		}
		DebugLog.endPerformance();

		return null;
	}

	public int getHttpResponseCode()
	{
		// Returns HTTP_OK when no request has been made yet or the last request gave no response,
		// so callers cannot tell that case from a real 200.
		return (mHttpResponse != null ? mHttpResponse.respCode : HttpURLConnection.HTTP_OK);
	}
	public String getRootNodeId()
	{
		String rootNodeId = null;

		if (mCacheXmlFile != null)
		{
			rootNodeId = mCacheXmlFile.getRootNodeIdFromCacheXML(false);
		}
		return rootNodeId;
	}

	public ConfigJsonDCMOptionsData getDCMOptionsData()
	{
		return mModuleConfig.dcmOptions;
	}

	public ConfigJsonGeneralData getGeneralConfigData()
	{
		return mModuleConfig.generalData;
	}

	public ConfigJsonCustomAlertData getCustomAlertData()
	{
		return mModuleConfig.customAlerts;
	}

	/**
	 * Check if we need to download content. 
	 * @param <b>isFlexModule</b> Whether we get flex module content.
	 * @return true to force download a new content, false to not forcibly download new content.
	 */
	private boolean checkContentUpdateDateInConfig(boolean isFlexModule)
	{
		if (isFlexModule)
		{// if it is a flex module, need to check its "ServerLastContentUpdate" with config json's "ServerLastContentUpdate".
			if ((mModuleConfig != null) && (mModuleConfig.dcmOptions != null))
			{// if config_json have dcm options.
				long lastUpdateInConfig = mModuleConfig.generalData.mLastContentUpdate; 

				if (lastUpdateInConfig > 0)
				{
					FlexModulesTable flexModuleTable = FlexModulesTable.getInstance(mContext);

					final String[] selectionArgs = { mMboId };
					ArrayList<ContentValues> al = flexModuleTable.getContentValuesByColumn(
							"MBOID",
							selectionArgs,
							null);

					if (AppUtility.isValidArrayList(al))
					{
						Long lastContentUpdate = al.get(0).getAsLong("ServerLastContentUpdate");

						// A null stored date gives false, so no forced download. For example,
						// config 200 versus stored 100 gives true, and 100 versus 100 gives false.
						return (lastContentUpdate != null) && (lastUpdateInConfig > lastContentUpdate);
					}

					// no record of this module yet
					return true;
				}
			}
		}
		else
		{
			return true;
		}
		
		return false;
	}
}
