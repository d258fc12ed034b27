/*
 * Declares how callers use a canvas without knowing its class; CanvasViewFactory builds
 * BaseAbstractView instances and hands them out as this type. Its members give access to the
 * canvas's views, add children and listeners, fill, read and clear one record's content values,
 * and carry a REST response mapper.
 */
package com.lormeno.mobileapp.ui.canvas;

import android.content.ContentValues;
import android.view.View;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.components.folderData.ItemViewFolderDataMap;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonSharableFieldData;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;

/**
 * A canvas: a layout of components built from a view configuration, which shows and collects the
 * content values of one record.
 */
public interface CanvasViewInterface {
	View getView();
	View getCanvas();
	RelativeLayout getChildContainer();
	void setTag(Object tag);

	void setData(ConfigJsonChildData childData);
	void setDefaultValues(String dataTableGuid);
	void setClassificationId(String classificationIdentifier);
	void setWebViewListener(WebViewListener listener);
	void setButtonListeners(View.OnClickListener listener);

	/**
	 * For a REST canvas, CanvasViewFactory calls this with false before addChildViews, so the
	 * values are already held when the components are built.
	 */
	void setContentValues(ContentValues values, boolean translateClassOptionValues);
	void setContentValues(ContentValues values, boolean translateClassOptionValues, ItemViewFolderDataMap folderDataMap);
	ContentValues getContentValues();
	String getContentValueByColumn(String columnName);
	void clearContentValues();
	void resetContentValues();
	boolean requiredFieldsReady();
	boolean containsShareableFields(ConfigJsonSharableFieldData shareableFieldData);

	void setValues(RESTHttpResponseFromJsonObject listItemMapper);
	RESTHttpResponseFromJsonObject getListItemMapper();
	void setJumioValues(ContentValues canvasViewContentValues);
	ContentValues getJumioContentValues();
}
