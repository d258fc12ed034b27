package com.lormeno.mobileapp.modules.hs;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonSharableFieldData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.canvas.BaseAbstractView;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Handles the Home Screen Module
 */
public class HomeScreenCanvasView extends BaseAbstractView implements CanvasViewInterface {

	/** Defines the margin of error for the x and y error in pixels */
	private static final int MARGIN_OF_ERROR = 1;

	// -------------------------------------------------
	// Instance members
	// -------------------------------------------------

	/** The home screen view data */
	private ConfigJsonGeneralViewData mHomeScreenViewData;

	/** Home screen background */
	private Drawable mBackground;

	// -------------------------------------------------
	// Constructors
	// -------------------------------------------------

	/**
	 * Constructs a <code>HomeScreenCanvasView</code> object.
	 * 
	 * @param context
	 * @param mboId
	 * @param homeScreenViewData
	 * @param width
	 * @param height
	 * @param background
	 */
	public HomeScreenCanvasView(Context context, String mboId,
			ConfigJsonGeneralViewData homeScreenViewData, int width, int height, Drawable background) {
		
		super(context, mboId, homeScreenViewData, width, height, background);

		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "HomeScreenCanvasView()", context,
					homeScreenViewData, width, height, background, "---");
		}

		// Instance members
		mContext = context;
		mWidth = width;
		mHeight = height;
		mHomeScreenViewData = homeScreenViewData;
		mBackground = background;

		// Set the layout params
		setLayoutParams(new RelativeLayout.LayoutParams(
				AppConstants.USABLE_WIDTH, AppConstants.USABLE_HEIGHT));
	}

	// -------------------------------------------------
	// Private and/or protected methods
	// -------------------------------------------------

	/**
	 * Adds the child views.
	 * 
	 * @param childData
	 *            The child data items
	 */
	@Override
	protected void addChildViews(ConfigJsonChildData[] childData) {
		// Must be set before super.addChildViews so the full-image components are built stretched
		// while the children are added.
		setStretchFullImageComponents(true);
		super.addChildViews(childData);

		// A single child has no neighbour to close a gap against, so the passes run only when
		// there are at least two.
		if (getChildCount() > 1) {
			// The x pass runs before the y pass. Each pass reads only its own axis, so the two
			// results do not depend on each other.
			compensateForXError(AppConstants.USABLE_WIDTH);
			compensateForYError(AppConstants.USABLE_HEIGHT);
		}

	}

	/**
	 * Compensates for x-axis error when creating the home screen
	 * 
	 * @param usableWidth
	 *            The usable width of the screen
	 */
	private void compensateForXError(int usableWidth) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "compensateForXError()", usableWidth, "---");
		}

		ViewInterface currentView;
		ViewInterface tempView;

		int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			View currentViewObject = getChildAt(i);

			if (!(currentViewObject instanceof ViewInterface)) {
				continue;
			}

			currentView = (ViewInterface) currentViewObject;
			int rightEdge = currentView.getPositionX() + currentView.getComponentWidth();

			// A child already as wide as the usable width cannot have a horizontal gap worth
			// closing, so it is skipped.
			if (currentView.getComponentWidth() < usableWidth) {
				// Only children added later than i are compared, so a gap is closed only toward a
				// neighbour that appears later in child order.
				for (int j = i + 1; j < childCount; j++) {
					View tempViewObject = getChildAt(j);

					if (!(tempViewObject instanceof ViewInterface)) {
						continue;
					}

					tempView = (ViewInterface) tempViewObject;

					// If the next element is within the margin we expand the
					// current view's width to close the gap
					int diff = tempView.getPositionX() - rightEdge;
					// Only a positive gap of at most MARGIN_OF_ERROR pixels is closed. With
					// rightEdge 100 and a neighbour at x 101, diff is 1 and the width grows by 1.
					// Touching (0), overlapping (negative) or wider (2 or more) gaps are left
					// alone. rightEdge is not recomputed after widening, so a second neighbour at
					// the same x would add the same diff again.
					if (diff <= MARGIN_OF_ERROR && diff > 0) {
						int newWidth = currentView.getComponentWidth() + diff;
						currentView.setComponentWidth(newWidth);
					}
				}
			}
		}
	}

	/**
	 * Compensates for y-axis error when creating the home screen
	 * 
	 * @param usableHeight
	 *            The usable height of the screen
	 */
	private void compensateForYError(int usableHeight) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "compensateForYError()", usableHeight, "---");
		}

		ViewInterface currentView;
		ViewInterface tempView;

		int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			View currentViewObject = getChildAt(i);

			if (!(currentViewObject instanceof ViewInterface)) {
				continue;
			}

			currentView = (ViewInterface) currentViewObject;
			int bottomEdge = currentView.getPositionY()
					+ currentView.getComponentHeight();

			// Same rule as the x pass, applied to heights. A child that already fills the usable
			// height is skipped.
			if (currentView.getComponentHeight() < usableHeight) {
				for (int j = i + 1; j < childCount; j++) {
					View tempViewObject = getChildAt(j);

					if (!(tempViewObject instanceof ViewInterface)) {
						continue;
					}

					tempView = (ViewInterface) tempViewObject;

					// If the next element is within the margin we expand the
					// current view's height to close the gap
					int diff = tempView.getPositionY() - bottomEdge;
					// With bottomEdge 200 and a neighbour at y 201, the height grows by 1 to close
					// the gap. Zero, negative or larger gaps are left as they are.
					if (diff <= MARGIN_OF_ERROR && diff > 0) {
						int newHeight = currentView.getComponentHeight() + diff;
						currentView.setComponentHeight(newHeight);
					}
				}
			}
		}
	}

	// -------------------------------------------------
	// Getters and Setters
	// -------------------------------------------------

	@Override
	public View getView() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "getView()", "---");
		}

		// The canvas itself is the view returned to the fragment.
		return this;
	}

	// -------------------------------------------------
	// Interface methods
	// -------------------------------------------------

	// Unused methods
	@Override
	public void setDefaultValues(String metadataGuid) {
	}

	@Override
	public void setData(ConfigJsonChildData jsonData) {
	}

	@Override
	public void setContentValues(ContentValues childDatas, boolean areClassOptions) {
	}

	@Override
	public ContentValues getContentValues() {
		return null;
	}

	@Override
	public String getContentValueByColumn(String columnName) {
		return null;
	}

	@Override
	public boolean containsShareableFields(ConfigJsonSharableFieldData fieldData) {
		return false;
	}

	@Override
	public boolean requiredFieldsReady() {
		// Nothing on the home screen holds required input, so it always reports ready.
		return true;
	}
	
	@Override
	public RelativeLayout getChildContainer() {
		return null;
	}

	@Override
	public void setButtonListeners(OnClickListener listener) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "setButtonListeners()", listener, "---");
		}

		ViewInterface currentView;

		int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			View currentViewObject = getChildAt(i);

			// A child that is not a ViewInterface is skipped, and later children still get the
			// listener.
			if (!(currentViewObject instanceof ViewInterface)) {
				continue;
			}

			currentView = (ViewInterface) currentViewObject;
			DebugLog.d(currentView);

			// Images and text labels are not clickable
			String field = currentView.getDataType();
			// The match ignores case, so "image" and "IMAGE" are also left without a listener.
			if (field.equalsIgnoreCase("Image") || field.equalsIgnoreCase("TextLabel")) {
				continue;
			}

			currentView.setOnClickListener(listener);
		}

	}

	@Override
	public void clearContentValues() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "clearContentValues()", "---");
		}

	}

	@Override
	public void resetContentValues() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "resetContentValues()", "---");
		}

	}
}
