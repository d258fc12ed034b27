/*
 * Adds an on/off state to the text component. Each state has its own text and background image
 * URL, and setToggled swaps both. The state can come from config data, be flipped with toggle, or
 * be read from stored bookmarks or alerts: updateComponentData starts a LoadDataTask whose
 * background lookup decides the state and then applies it on the UI thread through setToggled.
 * setupToggle separately tells a SmartModuleActivity host to show bookmark or alert options and
 * refreshes its menu.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartBookmarks;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertManager;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class ToggleComponent extends TextComponent 
{
    /**
     * False until setToggled runs; setToggled is the only writer.
     */
    protected boolean mToggled;
    
    public ToggleComponent(Context context, String MCDDataType) {
        super(context, MCDDataType);
    }

    public ToggleComponent(Context context, String MCDDataType, String MBOID, int componentContentWidth, int componentContentHeight) {
        super(context, MCDDataType, MBOID, componentContentWidth, componentContentHeight);
    }

    public ToggleComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initializeComponent() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "intializeComponent()", "---");
        }

        super.initializeComponent();
    }

    @Override
    protected void setTextGravity() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "setTextGravity()", "---");
        }

        // Passes true to convertTextAlignment, unlike TextComponent's false.
        mTextView.setGravity(ComponentUtilities.convertTextAlignment(mTextAlignment, true));
    }

	@Override
	public void setToggled(boolean toggled) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "setToggled()", toggled, mImageBackgroundSelectedUrl, mImageBackgroundUrl, "---");
        }

        DebugLog.d("mDisplayTextSelected=" + mDisplayTextSelected, "mDisplayText=" + mDisplayText , "showing text=" + mTextView.getText());
        mToggled = toggled;

        DebugLog.d(mToggled);

        if (mImageView == null) {
            // Without an image view, setupImage('') is called instead of loading either URL.
            setupImage("");
        }
        else if (mToggled) {
        	//	Selected background image
        	mImageView.loadImage(mImageBackgroundSelectedUrl, mCornerRadius);
        }
        else {
        	mImageView.loadImage(mImageBackgroundUrl, mCornerRadius);
        }

        if (mTextView != null) {
            String text;

        	// A null or empty text for the chosen state shows an empty string, not the other
        	// state's text.
        	if (mToggled) {
                text = mDisplayTextSelected;
            }
        	else {
                text = mDisplayText;
            }

            mTextView.setText(TextUtils.isEmpty(text) ? "" : text);
        }
	}
	
	@Override
	public boolean isToggled() {
	    if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "isToggled()", mToggled, "---");
        }

		return mToggled ;
	}
	
	@Override
    protected void updateComponentData(Object data) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "updateComponentData()", data, "---");
        }

        // A String is taken as the table GUID. 'bookmark' anywhere in the data type, in any case,
        // takes precedence over 'alert', and any other type does nothing.
        if (data instanceof String) {
            String tableGuid = (String) data;

            if (mDataType != null) {
                if (mDataType.toLowerCase().contains("bookmark")) {
                    // The lookup runs off the UI thread, so the state changes only after the task
                    // completes and onPostExecute calls setToggled.
                    new LoadDataTask().execute("bookmark", tableGuid);
                }
                else if(mDataType.toLowerCase().contains("alert"))
                {
                    new LoadDataTask().execute("alert", tableGuid);
                }
            }
        }
        else if (data instanceof ConfigJsonBaseData) {

            ConfigJsonBaseData customData = (ConfigJsonBaseData) data;

            // The texts are replaced only when the new display text is non-empty. The setText call
            // that follows shows mContentValue whatever mToggled is, and the state-specific text
            // appears at the next setToggled.
            if (TextUtils.isEmpty(customData.mDisplayText) == false) {
                mContentValue = customData.mDisplayText;
                mDisplayText = customData.mDisplayText;
                mDisplayTextSelected = customData.mDisplayTextSelected;
            }
            //Setup text
            setText(mContentValue);
        }
    }

	protected void toggle() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "toggle()", mToggled, "---");
        }
        
		setToggled(!mToggled);
    }
        
    public void setupToggle() {
        // Both flags are set when the data type contains both words, and the menu is invalidated
        // so the host rebuilds it with the new flags.
        if (mContext instanceof SmartModuleActivity && !TextUtils.isEmpty(mDataType)) {
			SmartModuleActivity smartActivity = (SmartModuleActivity) mContext;
        
			if (mDataType.toLowerCase().contains("bookmark") || mDataType.toLowerCase().contains("alert")) {
				   
			    if (mDataType.toLowerCase().contains("bookmark")) {
			        smartActivity.setBookmarksOnDetailView(true);
				}
    
			    if (mDataType.toLowerCase().contains("alert")) {
			        smartActivity.setAlertsOnDetailView(true);
				}
    
				smartActivity.supportInvalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Argument 0 names the kind ('bookmark' or 'alert') and argument 1 the table GUID. Fewer than
	 * two arguments or an unknown kind yields false, which leaves the toggle off.
	 */
	private class LoadDataTask extends AsyncTask<String, Void, Boolean> 
    {
    	@Override
    	protected Boolean doInBackground(String... args) {
    	    Boolean result = false;
    			
    	    if (args.length > 1) {
    	        String tableGuid = args[1];
    	        
    	        if ("bookmark".equals(args[0])) {
    	            // SmartBookmarks needs only a Context, so the lookup works in any host.
    	            SmartBookmarks bookmarks = new SmartBookmarks(mContext);
    								
    	            result = bookmarks.isBookmarked(mMboid, tableGuid);
    			}
    			else if("alert".equals(args[0])) {
                    CustomAlertManager alertMgr = CustomAlertManager.getInstance(mContext);

                    result = alertMgr.isActiveAlert(mMboid, tableGuid);
                }
    		}
    				
    		return result;
    	}

        @Override
    	protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the UI thread, so it can update the views.
            setToggled(result);
		}
    }//end LoadDataTask class

    /**
     * Always stretches the image, whatever the argument.
     */
	@Override
	protected void setStretchImage(boolean shouldStretchImage) {
		ComponentUtilities.stretchImage(mImageView, true);
	}
}//end ToggleComponent class
