package com.lormeno.mobileapp.utilities.imagemanager.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;
import com.lormeno.mobileapp.utilities.imagemanager.RoundedCornersDrawable;

import java.io.File;

/**
 * ImageView extension that accepts a URL to display.
 */
public class NetworkImageView extends ImageView {

	/**
	 * Prefix compared against the lowercased input, so it also matches "https" and "HTTP"
	 * addresses.
	 */
	public static final String HTTP = "http";

	private int mMinimumHeight;
	private int mMinimumWidth;
	private Context mContext;
	private float mRoundedCornerRadius;
	private boolean bResourceImage;
	private boolean bRounded;
	
	private LoadLocalImageTask mLoadLocalImageTask;

	public NetworkImageView(Context context) {
		super(context);
		mContext = context;
	}

	public NetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Check if resources-loaded image to round corners
		if (mRoundedCornerRadius > 0 && bResourceImage && !bRounded) {
			if (DebugLog.isInDebugMode()) {
				DebugLog.d("onLayout() - rounding corners.");
			}
			roundResourceImage();
		}
	}

	/**
	 * Like {@link ImageView#setImageResource(int)}, with rounded corners.
	 * 
	 * @param nResId
	 *            Resource Id for drawable
	 * @param nRoundedCornerRadius
	 *            Rounds corners if > 0
	 */
	public void setImageResource(int nResId, float nRoundedCornerRadius) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "setBackgroundResource()", nResId, nRoundedCornerRadius, "---");
		}
		mRoundedCornerRadius = nRoundedCornerRadius;
		bResourceImage = true; // Resource loaded
		bRounded = false; // Mark as not rounded corners yet
		setImageResource(nResId);
		// A size is needed to build the rounded drawable; with no minimum size and no measurement
		// yet, rounding is left to onLayout.
		if ((mMinimumWidth > 0 && mMinimumHeight > 0)
				|| (getMeasuredWidth() > 0 && getMeasuredHeight() > 0)) {
			roundResourceImage();
		}
	}
	
	/**
	 * Errors, including running out of memory, are only logged, so the plain unrounded image stays
	 * on screen.
	 */
	private void roundResourceImage() {
		try {
			roundImageCorners(getDrawable(), mRoundedCornerRadius);
		} catch (Exception ex) {
			DebugLog.ex(ex);
		} catch (OutOfMemoryError err) {
			DebugLog.ex(err);
		}
	}
	
	/**
	 * Downloads the specified image from the URL and displays it in this view.
	 * 
	 * @param bStrUrlImage
	 *            URL to an image to be displayed in the ImageView or a resource value for dynamic res differentiation
	 */
	public void loadImage(String bStrUrlImage) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "loadImage(url)", bStrUrlImage, "---");
		}
		loadImage(bStrUrlImage, 0, null);
	}

	/**
	 * Downloads the specified image from the URL and displays it in this view.
	 * 
	 * @param bStrUrlImage
	 *            URL to an image to be displayed in the ImageView or a resource value for dynamic resource differentiation
	 * @param listener
	 *            Listener to notify image has been loaded
	 */
	public void loadImage(String bStrUrlImage, ImageManager.ImageLoadListener listener) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "loadImage(url, callback)", bStrUrlImage, listener, "---");
		}
		loadImage(bStrUrlImage, 0, listener);
	}

	/**
	 * Downloads the specified image from the URL and displays it in this view.
	 * 
	 * @param bStrUrlImage
	 *            URL to an image to be displayed in the ImageView
	 * @param roundedCornerRadius
	 *            > 0 rounds corners
	 */
	public void loadImage(String bStrUrlImage, float roundedCornerRadius) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "loadImage(url, roundedCornerRadius)", bStrUrlImage, roundedCornerRadius, "---");
		}
		mRoundedCornerRadius = roundedCornerRadius;
		// Empty input goes to the manager, which clears the image and loads nothing. Text without
		// a slash is taken as a drawable resource name, and any other text is parsed as a local
		// Uri.
		if (TextUtils.isEmpty(bStrUrlImage) || bStrUrlImage.toLowerCase().startsWith(HTTP)) {
			loadImageFromManager(bStrUrlImage, mRoundedCornerRadius, null);
		} else if (!bStrUrlImage.contains("/"))	{
			setImageResource(AppUtility.getDrawableFromProject(mContext, bStrUrlImage), mRoundedCornerRadius);
		} else {
			loadImage(Uri.parse(bStrUrlImage));
		}
	}

	/**
	 * Load a bitmap from memory and round it
	 * 
	 * @param bImage
	 *            Bitmap to load into ImageView. Will be rounded
	 * @param roundedCornerRadius
	 *            > 0 rounds corners
	 */
	public void loadImage(Bitmap bImage, float roundedCornerRadius) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "loadImage(bitmap, roundedCornerRadius)", bImage, roundedCornerRadius, "---");
		}
		// Bitmap input is treated like a resource image, so if the view has no size yet, onLayout
		// rounds it later through getDrawable().
		bRounded = false; // Not rounded yet
		mRoundedCornerRadius = roundedCornerRadius;
		bResourceImage = true; // Load the bitmap as a resource
		setImageBitmap(bImage);
		if ((mMinimumWidth > 0 && mMinimumHeight > 0)
				|| (getMeasuredWidth() > 0 && getMeasuredHeight() > 0)) {
			// The plain bitmap set above is replaced by the rounded drawable; if the size check
			// fails, onLayout rounds it later.
			roundImageCorners(bImage, roundedCornerRadius);
		}
	}
	
	/**
	 * Downloads the specified image from the URL and displays it in this view.
	 * 
	 * @param bStrUrlImage
	 *            URL to an image to be displayed in the ImageView
	 * @param roundedCornerRadius
	 *            > 0 rounds corners
	 * @param listener
	 *            Listener to notify image has been loaded and which screen it loaded when
	 */
	public void loadImage(String bStrUrlImage, int roundedCornerRadius, ImageManager.ImageLoadListener listener) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "loadImage(url, roundedCornerRadius, callback)", bStrUrlImage, roundedCornerRadius, listener, "---");
		}
		loadImageFromManager(bStrUrlImage, roundedCornerRadius, listener);
	}
	
	/**
	 * Load the image from local storage
	 * 
	 * @param uri To file
	 */
	public void loadImage(Uri uri) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "loadImage(uri)", uri, "---");
		}
		// Clears the old image right away so it does not stay visible while the file decodes in
		// the background.
		setImageDrawable(null);
		loadImageFromManager(uri, 0, null);
	}

	private void loadImageFromManager(Object object, float roundedCornerRadius, ImageManager.ImageLoadListener listener) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "loadImageFromManager()", object, listener, "---");
		}
		setImageDrawable(null);
		if (object != null) {
			// Cancels any pending manager request or local decode for this view so a late result
			// cannot overwrite the new image.
			cancelImage();
			try {
				if (object instanceof String && !TextUtils.isEmpty((String)object)) {
					ImageManager.loadImage(this, (String) object, mMinimumWidth,
							mMinimumHeight, roundedCornerRadius, listener);
					// Set so that onLayout and roundImageCorners do not round the downloaded image
					// a second time.
					bRounded = true; // Will be rounded by downloader
				} else {
					loadLocalImage(object);
				}
			} catch (OutOfMemoryError oome) {
				DebugLog.ex(oome, "Uh-oh, Out of Memory");
				// On out-of-memory, the memory cache is trimmed and the view is left empty.
				ImageManager.trimMemoryCache();
			}
		}
	}

	/**
	 * Let ImageManager know we have no more use for a running or pending image
	 * load.
	 */
	public void cancelImage() {
		ImageManager.cancelRequest(this);
		if (mLoadLocalImageTask != null) {
			mLoadLocalImageTask.cancel(true);
		}
	}

	/**
	 * Round the corners of the image
	 * 
	 * @param object
	 *            - Image Object
	 * @param nRadius
	 *            - Radius of the corners
	 */
	private void roundImageCorners(Object object, float nRadius) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "roundImageCorners()", object, nRadius, "---");
		}
		// A radius of 0 passes this check, so square images are still wrapped in a
		// RoundedCornersDrawable.
		if (object != null && mContext != null && nRadius >= 0) {
			int nWidth = mMinimumWidth; // Use minimum width
			int nHeight = mMinimumHeight; // Use minimum height
			DebugLog.d("Minimum", nWidth, nHeight);
			// A value of 0 means no minimum was set; the measured size is used instead, and it is
			// also 0 before layout.
			if (nWidth == 0) { // If minimum width has not been set
				nWidth = getMeasuredWidth(); // Use actual width
			}
			if (nHeight == 0) { // If minimum height has not been set
				nHeight = getMeasuredHeight(); // Use actual height
			}
			
			DebugLog.d("Rounded corners", nWidth, nHeight);
			RoundedCornersDrawable rcd = null;
			// Round corners if has size and not rounded already (e.g. rotation)
			if (nWidth > 0 && nHeight > 0 && !bRounded) {
				try {
					if (object instanceof Drawable) {
						rcd = new RoundedCornersDrawable(mContext,
								(Drawable) object, nWidth, nHeight, nRadius);
					} else if (object instanceof Bitmap) {
						Bitmap bitmap = (Bitmap) object;
						// A bitmap is sized by its own pixels, while a drawable takes the view
						// size worked out above.
						rcd = new RoundedCornersDrawable(mContext, bitmap, bitmap.getWidth(), bitmap.getHeight(), nRadius);
					}
				} catch (OutOfMemoryError oome) {
					DebugLog.ex(oome);
				}
			}
			DebugLog.d(rcd);
			// Only apply if the corners were rounded
			if (rcd != null) {
				bRounded = true; // Mark as rounded
				setImageDrawable(rcd);
			}
		}
	}
	
	private void loadLocalImage(Object object) {
		// An older task was cancelled by cancelImage, so its result cannot replace this one.
		if (object != null) {
			String strPath = null;
			if (object instanceof Uri) {
				strPath = object.toString();
			} else if (object instanceof File) {
				strPath = ((File) object).getPath();
			}
			if (!TextUtils.isEmpty(strPath)) {
				mLoadLocalImageTask = new LoadLocalImageTask();
				mLoadLocalImageTask.execute(strPath);
			}
		}
	}
	
	@Override
	public void setMinimumWidth(int minWidth) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "setMinimumWidth()", minWidth, "---");
		}
		mMinimumWidth = minWidth;
		super.setMinimumWidth(minWidth);
	}
	
	@Override
	public void setMinimumHeight(int minHeight) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "setMinimumHeight()", minHeight, "---");
		}
		mMinimumHeight = minHeight;
		super.setMinimumHeight(minHeight);
	}
	
	private class LoadLocalImageTask extends AsyncTask<String, Void, Bitmap> {
		
		@Override
		protected Bitmap doInBackground(String... params) {
			if (DebugLog.isInDebugMode()) {
				DebugLog.v("+++", "doInBackground()", params, "---");
			}
			Bitmap bmp = null;
			try {
				// getWidth and getHeight are read on the worker thread and may be 0 if the view
				// has not been laid out yet.
				bmp = ImageManager.decodeSampledBitmapFromFile(mContext, params[0], getWidth(), getHeight());
			} catch (OutOfMemoryError err) {
				DebugLog.ex(err);
			}
			return bmp;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread. The result may be null after a decode failure or
			// out-of-memory, and then nothing is shown.
			loadImage(result, mRoundedCornerRadius);
		}
	}
}
