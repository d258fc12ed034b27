/*
 * Takes a photo with the camera or picks one from the gallery, previews it, and uploads it.
 * newInstance packs the arguments, and onCreate reads them back and finds the image column in the
 * detail view config. On first creation onCreate asks the activity to retrieve an image, with this
 * fragment as the callback. onImageRetrieved stores the URI and updates the preview if it exists.
 * The submit button calls uploadPhoto, which queues the upload, flags the content for an update
 * and pops back to the gallery.
 */
package com.lormeno.mobileapp.modules.lists.photogallery;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.lists.ListModuleConst;
import com.lormeno.mobileapp.services.UploadService;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;
import com.lormeno.mobileapp.utilities.imagemanager.ImageRetriever;
import com.lormeno.mobileapp.utilities.imagemanager.OnImageRetrieve;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**=================================================
 * PhotoGallery camera: takes or picks a photo, shows
 * it, and on submit uploads it to the gallery's
 * upload URL in the selected classification.
 ==================================================*/
public class PGCameraFragment extends FragmentBase implements OnImageRetrieve
{
	private static final String KEY_CONFIG_JSON = "configJson";
	private static final String KEY_UPLOAD_URL = "uploadUrl";

	private String mMboId;
	private String mUploadUrl;
	private String mClassificationId;
	private String mImageColumn;				// Image data column name in table
	private Uri mPhotoUri;
	private ImageView mPreview;

	public static PGCameraFragment newInstance(String mboId, String configJson, String uploadUrl, String classificationId)
	{
		Bundle bundle = new Bundle();
		// The mboId and classification keys are string literals, and onCreate reads them back with
		// the same literals.
		bundle.putString("key_mboId", mboId);
		bundle.putString(KEY_CONFIG_JSON, configJson);
		bundle.putString(KEY_UPLOAD_URL, uploadUrl);
		bundle.putString("key_classificationId", classificationId);
		PGCameraFragment cameraFragment = new PGCameraFragment();
		cameraFragment.setArguments(bundle);
		return cameraFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		mMboId = bundle.getString("key_mboId");
		mUploadUrl = bundle.getString(KEY_UPLOAD_URL);
		mClassificationId = bundle.getString("key_classificationId");
		// On a JSONException mImageColumn stays null, and uploadPhoto then returns without doing
		// anything.
		try
		{
			// The image column is the first child of the detail view, as in PhotoGalleryModule.
			mImageColumn = ParseConfigDataUtils.parseMcdViewConfigFromModuleJO(new JSONObject(bundle.getString(KEY_CONFIG_JSON)),
					"photoGalleryDetailView").mChildDataArr[0].base.mColName;
		}
		catch (JSONException e)
		{
			DebugLog.ex(e);
		}
		DebugLog.d("mMboId=" + mMboId, "mUploadUrl=" + mUploadUrl, "mImageColumn=" + mImageColumn);

		// The image is requested only on first creation; a recreated fragment does not request it
		// again.
		if (savedInstanceState == null)
			mSmartActivity.retrieveImage(ImageRetriever.SOURCE_CAMERA_OR_GALLERY, this, mMboId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LinearLayout layout = new LinearLayout(mSmartActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xFFFFFFFF);

		mPreview = new ImageView(mSmartActivity);
		mPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// This shows a photo that arrived before the view was built; mPhotoUri stays null until
		// one arrives.
		mPreview.setImageURI(mPhotoUri);
		// A height of 0 with weight 1 lets the preview fill whatever space the button leaves.
		layout.addView(mPreview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		Button submitButton = new Button(mSmartActivity);
		submitButton.setText(R.string.options_menu_item_Submit);
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				uploadPhoto();
			}
		});
		layout.addView(submitButton);
		return layout;
	}

	//--------------------------------------------
	// OnImageRetrieve
	//--------------------------------------------
	@Override
	public void onImageRetrieved(Intent imageData)
	{
		// ImageRetriever keeps a local copy of the picture in ImageManager.sOutputFileUri.
		mPhotoUri = (imageData != null && imageData.getData() != null) ? ImageManager.sOutputFileUri : null;
		// mPhotoUri is null when the result has no data.
		DebugLog.d("mPhotoUri=" + mPhotoUri);
		// mPreview is null until onCreateView runs, which then shows mPhotoUri itself.
		if (mPreview != null)
			mPreview.setImageURI(mPhotoUri);
	}

	//--------------------------------------------
	// Upload the photo and return to the gallery,
	// which reloads its content
	//--------------------------------------------
	private void uploadPhoto()
	{
		// With no photo or no image column, submit does nothing and the fragment stays open.
		if (mPhotoUri == null || mImageColumn == null)
			return;

		ContentValues values = new ContentValues();
		// The image column holds the photo's URI string and is also listed in imageColumns for
		// UploadService.
		values.put(mImageColumn, mPhotoUri.toString());
		// The classification is sent only when it is a valid string.
		if (AppUtility.isValidString(mClassificationId))
			values.put(ListModuleConst.COL_CLASSIFICATION_ID, mClassificationId);
		ArrayList<String> imageColumns = new ArrayList<String>();
		imageColumns.add(mImageColumn);
		UploadService.uploadUserInput(mSmartActivity, mUploadUrl, values, imageColumns, null, mMboId);

		// List fragments such as FoldersListFragmentBase check this flag in onActivityCreated to
		// decide whether to download content again.
		mSmartActivity.setNeedsContentUpdate(true);
		mSmartActivity.getSupportFragmentManager().popBackStack();
	}
}
