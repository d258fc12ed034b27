/*
 * Holds off moving sibling views until every registered web view has reported its height change,
 * then shifts each themed child by the combined growth of the web views that end above it.
 * registerView adds a tag with no data yet, and onWebViewHeightChange fills it in. Once no tag is
 * empty, resetLayout walks the container's children and writes each offset from
 * getVerticalShiftValue into its top margin. Views must register before any reports arrive, or the
 * layout can run early.
 */
package com.lormeno.mobileapp.ui.views;

import android.view.View;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.ui.canvas.BaseAbstractView;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WebViewsLayoutListener implements WebViewComponent.OnWebViewLayoutListener {

	private BaseAbstractView mContainerLayout;

	/**
	 * Keyed by view tag, where a null value means registered but not yet reported; putting an
	 * existing tag overwrites it rather than adding a second entry.
	 */
	private Map<String, WebViewProperties> mWebViewsProperties = new HashMap<String, WebViewsLayoutListener.WebViewProperties>();

	public WebViewsLayoutListener(BaseAbstractView containerLayout) {
		mContainerLayout = containerLayout;
	}

	/**
	 * Stores the report under its tag, even for an unregistered view, and lays out again after
	 * each report that leaves no entry empty.
	 */
	@Override
	public void onWebViewHeightChange(String baseViewTag, int defaultHeight, int deltaInHeight, double defaultBottomYPosition) {
		DebugLog.method(7, baseViewTag, defaultHeight, deltaInHeight, defaultBottomYPosition);
		WebViewProperties webViewProperties = new WebViewProperties(baseViewTag, defaultHeight, deltaInHeight, defaultBottomYPosition);
		mWebViewsProperties.put(baseViewTag, webViewProperties);

		if (allWebViewsLoaded()) {
			resetLayout();
		}
	}

	/**
	 * Register the view that is about to load.
	 *
	 * @param view
	 *            the view that is about to load.
	 * @return the number of views that are registered to load
	 */
	public int registerView(ViewComponent view) {
		DebugLog.method(7, view);
		int ret;
		String viewTag = (String) view.getTag();
		if (AppUtility.isValidString(viewTag)) {
			// The null placeholder marks the view as pending; tags that fail the check are never
			// tracked, so they cannot hold up the layout.
			mWebViewsProperties.put(viewTag, null);
		}

		ret = mWebViewsProperties.size();
		DebugLog.d("count=" + ret, "viewTag=" + viewTag);

		return ret;
	}

	/**
	 * Returns false at the first pending entry.
	 */
	private boolean allWebViewsLoaded() {
		boolean ret = false;

		Set<Map.Entry<String, WebViewProperties>> webViewsProperties = mWebViewsProperties.entrySet();
		int webViewCount = webViewsProperties.size();
		DebugLog.method(5, webViewCount);
		for (Map.Entry<String, WebViewProperties> entry : webViewsProperties) {
			if (entry.getValue() == null) {
				DebugLog.method(6, ret);
				return ret;
			}
		}
		ret = true;

		DebugLog.method(6, ret);
		return ret;
	}

	private void resetLayout() {
		DebugLog.method(7);
		int count = mContainerLayout.getChildCount();
		DebugLog.d("count=" + count);
		for (int i = 0; i < count; i++) {
			View currentView = mContainerLayout.getChildAt(i);
			// Only ViewInterface children move, because the shift is chosen by their theme Y
			// position, not by pixels.
			if (currentView instanceof ViewInterface) {
				String viewTag = (String) currentView.getTag();
				int viewTopPix = currentView.getTop();
				double viewTopPos = ((ViewInterface) currentView).getThemePositionY();
				DebugLog.d("idx=" + (i + 1), "tag=" + viewTag, "viewTopPos=" + viewTopPos);

				int shiftByPix = getVerticalShiftValue(viewTopPos, viewTag);
				// A top of 500 px with a shift of 30 gives a top margin of 530.
				int newTopPix = viewTopPix + shiftByPix;
				DebugLog.d("  viewTopPix=" + viewTopPix, " shiftByPix=" + shiftByPix, "newTopPix=" + newTopPix);

				RelativeLayout.LayoutParams currentViewLayout = (RelativeLayout.LayoutParams) currentView.getLayoutParams();
				if (currentViewLayout != null) {
					currentViewLayout.topMargin = newTopPix;
					currentView.setLayoutParams(currentViewLayout);
					currentView.invalidate();
				}
			}
		}
	}

	/**
	 * Reached only once every entry is non-null. Suppose web view A has bottom 100 and delta 40,
	 * and B has bottom 300 and delta -10. A view at 200 shifts by 40, and a view at 300 shifts by
	 * 30, because equality counts.
	 */
	private int getVerticalShiftValue(double positionY, String tag) {
		DebugLog.method(5, positionY, tag);
		int shiftBy = 0;
		Set<java.util.Map.Entry<String, WebViewProperties>> entries = mWebViewsProperties.entrySet();
		for (Map.Entry<String, WebViewProperties> entry : entries) {
			WebViewProperties webViewProperties = entry.getValue();
			/*
			 * add up the deltaInHeight of the webviews whose default bottom lies at or above this position.
			 */
			if (webViewProperties.defaultBottomYPosition <= positionY) {
				shiftBy += webViewProperties.deltaInHeight;
			}
		}

		DebugLog.method(6, shiftBy);
		return shiftBy;
	}

	/**
	 * Only deltaInHeight and defaultBottomYPosition feed the layout; the other fields appear only
	 * in toString.
	 */
	private class WebViewProperties {
		public String baseViewTag;
		public int defaultHeight;
		public int deltaInHeight;
		public double defaultBottomYPosition;

		public WebViewProperties(String viewTag, int defHeight, int delta, double defBottomYPosition) {
			this.baseViewTag = viewTag;
			this.defaultHeight = defHeight;
			this.deltaInHeight = delta;
			this.defaultBottomYPosition = defBottomYPosition;
		}

		@Override
		public String toString() {
			return "WebViewProperties{" + "baseViewTag=" + baseViewTag + ", defaultBottomYPosition=" + defaultBottomYPosition + ", defaultHeight=" + defaultHeight + ", deltaInHeight=" + deltaInHeight + '}';
		}
	}
}
