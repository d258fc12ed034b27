/*
 * Common contract returned by ViewFactory for every component: data and text access, sizing and
 * position, enablement, toggling, theme and metadata, so callers can handle components without
 * knowing their concrete class.
 */
package com.lormeno.mobileapp.ui.views;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;

public interface ViewInterface 
{
	String getDataType();
	String getModuleLink();
	String getJumioFieldKey();
	String getColumnName();
	ConfigRESTActionTriggers getActionTriggers();
	void setActionTriggers(ConfigRESTActionTriggers actionTriggerObject);
	
	void setEnabled(boolean isEnabled);
	boolean isEnabled();
	void setOnClickListener(View.OnClickListener onClickListener);
	View getView();
	
	boolean isFixedSize();
	void setComponentWidth(int width);
	int getComponentWidth();
	void setComponentHeight(int height);
	int getComponentHeight();
	int getPositionX();
	int getPositionY();
	void setLayoutParams(ViewGroup.LayoutParams params);
	
	void setTag(Object obj);
	Object getTag();
	void setData(Object data);
	String getData();
	void setText(String text);
	String getText();
	void setImageUri(String uri);
	String getImageUri();
	String getPlaceholderText();
	void setImageBitmap(Bitmap bmp);
	void clear();
	boolean getWebControls();
	
	void setIconResource(int resourceId);
	
	void setWebViewListener(WebViewListener webViewListener);

	/**
	 * Metadata is stored as Object under a key. getMetaData gives it as a String and
	 * getMetaDataObject gives the raw object for the same key.
	 */
	void setMetaData(String key, Object metadata);
	String getMetaData(String key);
	Object getMetaDataObject(String key);

	/* Theme spacing */
	void setTheme(Object theme);
	double getThemePositionY();
	
	void setButtonSelected(boolean selected);
	
	boolean isToggled();
	void setToggled(boolean isToggled);
	
	void setTranslateClassOptions(boolean translate);
	
	/**
	 * Overload of setToggled taking an int index instead of a boolean. Which one runs depends on
	 * the argument type at the call site.
	 */
	void setToggled(int selectedIndex);
	/**
	 * Check whether the component's data is ready.
	 * @return Returns true if data is ready.
	 */
	boolean dataReady();
    
}
