package com.lormeno.mobileapp.ui.canvas;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Builds canvases from the JSON view configuration; each child component is made by ViewFactory
 * from its data type. The flag stretchFullImages makes full image components fill their frame.
 */
public final class CanvasViewFactory {

	private CanvasViewFactory() {
	}

	public static CanvasViewInterface getView(Context context, String mboid, ConfigJsonGeneralViewData viewData,
			int width, int height, Drawable background, boolean stretchFullImages) {
		// Takes the theme and child list out of the view data.
		return getView(context, mboid, viewData.theme, viewData.mChildDataArr, width, height, background, stretchFullImages);
	}

	public static CanvasViewInterface getView(Context context, String mboid, ConfigJsonThemeData theme,
			ConfigJsonChildData[] childDataArr, int width, int height, Drawable background, boolean stretchFullImages) {
		DebugLog.method(7, mboid, theme, width, height, stretchFullImages);
		// The stretch flag is set when the canvas is created, before any child exists.
		BaseAbstractView view = createCanvas(context, mboid, width, height, background, stretchFullImages);
		// The theme is applied before the children are added.
		view.initializeView(context, mboid, theme, width, height, background);
		view.addChildViews(childDataArr);
		return view;
	}

	/**
	 * An empty canvas whose children come later through setData.
	 */
	public static CanvasViewInterface getView(Context context, String mboid, int width, int height,
			Drawable background, boolean stretchFullImages) {
		// initializeView is not called here; setData fills the canvas later.
		return createCanvas(context, mboid, width, height, background, stretchFullImages);
	}

	/**
	 * A REST component canvas; contentValues are known before the children are built, so their
	 * pass-through mappings prefill the components.
	 */
	public static CanvasViewInterface getView(Context context, ConfigRESTComponent config, ContentValues contentValues,
			int width, int height, Drawable background, boolean stretchFullImages) {
		DebugLog.method(7, config, contentValues, width, height, stretchFullImages);
		BaseAbstractView view = createCanvas(context, null, width, height, background, stretchFullImages);
		// The values are set before the children are built, so the children can read them when
		// they are created.
		view.setContentValues(contentValues, false);
		view.initializeView(context, null, config.componentTheme, width, height, background);
		view.addChildViews(config.componentViews);
		return view;
	}

	/**
	 * An empty canvas placed at the given position of its parent, to hold a component fragment.
	 */
	public static CanvasViewInterface getView(Context context, int positionX, int positionY, int width, int height) {
		DebugLog.method(7, positionX, positionY, width, height);
		// Made directly rather than through createCanvas, so it has no background and no stretch
		// flag.
		BaseAbstractView view = new BaseAbstractView(context, null, width, height, null);
		// Must run before the cast below, because it is expected to set the layout params that the
		// cast reads.
		view.initializeView(context, null, null, width, height, null);
		((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(positionX, positionY, 0, 0);
		return view;
	}

	private static BaseAbstractView createCanvas(Context context, String mboid, int width, int height,
			Drawable background, boolean stretchFullImages) {
		BaseAbstractView view = new BaseAbstractView(context, mboid, width, height, background);
		view.setStretchFullImageComponents(stretchFullImages);
		return view;
	}
}
