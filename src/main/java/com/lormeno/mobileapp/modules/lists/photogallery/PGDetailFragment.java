/*
 * Shows one photo item with the detail fragment's machinery. Two hooks fill in the gallery's data:
 * getConfigJsonViewData takes the view config from the module config's photoGalleryDetailView
 * section, and initializeHeaderFooter sets the header and footer under that same name with the
 * item's values. newInstance stores the mboId, guid, content URL and classification in the
 * arguments.
 */
package com.lormeno.mobileapp.modules.lists.photogallery;

import android.os.Bundle;

import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;
import com.lormeno.mobileapp.fragments.SmartDetailViewFragment;
import com.lormeno.mobileapp.fragments.SmartFragmentConstants;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**=================================================
 * PhotoGallery detail: one photo item shown with
 * the photoGalleryDetailView canvas and its
 * header/footer.
 ==================================================*/
public class PGDetailFragment extends SmartDetailViewFragment
{
	/**
	 * colName, the image column, is the detail canvas' first child, which shows it.
	 */
	public static PGDetailFragment newInstance(String mboId, String contentUrl, String itemGuid,
											   String colName, String classificationId)
	{
		DebugLog.d("newInstance: mboId=", mboId, "guid=", itemGuid, "colName=", colName);

		Bundle args = new Bundle();
		args.putString(SmartFragmentConstants.KEY_MBOID, mboId);
		args.putString(SmartFragmentConstants.KEY_GUID, itemGuid);
		args.putString(SmartFragmentConstants.KEY_CONTENT_URL, contentUrl);
		args.putString(SmartFragmentConstants.KEY_CLASSIFICATION_ID, classificationId);
		PGDetailFragment frag = new PGDetailFragment();
		frag.setArguments(args);
		return frag;
	}

	@Override
	protected void getConfigJsonViewData()
	{
		// This parses the view config from mModuleConfigJO, which must already be loaded when the
		// base class calls this hook.
		mViewConfigData = ParseConfigDataUtils.parseMcdViewConfigFromModuleJO(mModuleConfigJO, "photoGalleryDetailView");
	}

	@Override
	protected void initializeHeaderFooter()
	{
		// The detail values are passed so the header and footer can show the item's fields.
		mHeaderFooter.set("photoGalleryDetailView", mDetailViewContentValues);
	}
}
