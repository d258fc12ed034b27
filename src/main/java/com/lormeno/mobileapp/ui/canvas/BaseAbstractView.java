/*
 * Builds a RelativeLayout canvas of child components from configuration objects, then moves data
 * into and out of those children. Each constructor except the first calls initializeView to size
 * the canvas from its theme, then an addChildViews overload. That overload clears the children and
 * calls addChildView for each entry, which places a factory-made component by theme fractions of
 * the canvas size and loads its data, tag and metadata. Later, setContentValues and setValues push
 * values to children matched by tag, getContentValues collects them by tag or REST body key, and
 * resetContentValues replays whichever source was stored last. Opt-in components found while
 * building are wired together only when setButtonListeners runs.
 */
package com.lormeno.mobileapp.ui.canvas;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.components.folderData.FolderData;
import com.lormeno.mobileapp.components.folderData.ItemViewFolderDataMap;
import com.lormeno.mobileapp.components.httpRequest.restHttp.RESTHttpUtils;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.DisplayFieldData;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.config_json.ConfigBaseAndTheme;
import com.lormeno.mobileapp.config_json.ConfigJsonAppBlockTargetData;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonSharableFieldData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdown;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdownOption;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTEmptyComponent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTView;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;
import com.lormeno.mobileapp.ui.views.ButtonComponent;
import com.lormeno.mobileapp.ui.views.CarouselComponent;
import com.lormeno.mobileapp.ui.views.CheckboxToggleComponent;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.FolderImageComponent;
import com.lormeno.mobileapp.ui.views.FullImageComponent;
import com.lormeno.mobileapp.ui.views.HtmlDisplayComponent;
import com.lormeno.mobileapp.ui.views.ImageComponent;
import com.lormeno.mobileapp.ui.views.PickerButtonComponent;
import com.lormeno.mobileapp.ui.views.ToggleComponent;
import com.lormeno.mobileapp.ui.views.ViewComponent;
import com.lormeno.mobileapp.ui.views.ViewFactory;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.ui.views.WebViewComponent;
import com.lormeno.mobileapp.ui.views.WebViewsLayoutListener;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Children are addressed by index through getChildAt and by tag; every data method walks only the
 * direct children of this layout.
 */
public class BaseAbstractView extends RelativeLayout implements CanvasViewInterface {

	protected Context mContext;

	/**
	 * Created in initializeView on its first call and reused afterwards; the picker click handlers
	 * installed by setButtonListeners open their dialogs through it.
	 */
	private Pickers mPickers;

	protected String mMboid;
	/**
	 * Inner canvas size after theme scaling; every child's width, height and margins are fractions
	 * of these two values.
	 */
	protected int mWidth = 0;
	protected int mHeight = 0;
	/**
	 * Kept only so setData can pass the same background back into initializeView.
	 */
	private Drawable mBackground;
	/**
	 * One listener shared by all web view children of this canvas, created when the first web view
	 * is built.
	 */
	private WebViewsLayoutListener mWebViewsLayoutListener;
	/**
	 * Last non-null mapper given to setValues; resetContentValues prefers it over mContentValues.
	 */
	private RESTHttpResponseFromJsonObject mListItemMapper;
	/**
	 * Set by the content-values constructor or setContentValues; getPrefillValue reads it while
	 * children are built, and resetContentValues replays it.
	 */
	private ContentValues mContentValues;
	/**
	 * Stored with mContentValues so a reset re-applies the same translation flag.
	 */
	private boolean mTranslateClassOptions;
	/**
	 * Last child of CheckBoxOptIn type added; setButtonListeners ties the opt-in submit button's
	 * enabled state to it.
	 */
	private ViewInterface mOptInCheckBox;
	private ViewInterface mOptInSubmit;
	/**
	 * Read by handleLoadingClassificationData; setContentValues assigns it before that method
	 * runs.
	 */
	private ItemViewFolderDataMap mFoldersDataMap;

	@Override
	public RESTHttpResponseFromJsonObject getListItemMapper() {
		return mListItemMapper;
	}
	
	/**
	 * Passed to every FullImageComponent when it is built, so it must be set before addChildViews
	 * runs to affect those children.
	 */
	private boolean mStretchFullImageComponents = false;
	protected void setStretchFullImageComponents( boolean stretchFullImageComponents ) {
		mStretchFullImageComponents = stretchFullImageComponents;
	}

	/**
	 * Stores size and background without calling initializeView, so no layout params or children
	 * are set and mPickers stays null until setData is called with child data.
	 */
	public BaseAbstractView(Context context, String mboid,
			int width, int height, Drawable background) {
		super(context);
		this.mContext = context;
		this.mMboid = mboid;
		this.mWidth = width;
		this.mHeight = height;
		this.mBackground = background;

	}

	/**
	 * Takes the theme and child array from the general view data; viewData must be non-null since
	 * its fields are read directly.
	 */
	public BaseAbstractView(Context context, String mboid,
			ConfigJsonGeneralViewData viewData, int width, int height,
			Drawable background) {
		super(context);
		ConfigJsonThemeData theme = viewData.theme;
		this.initializeView(context, mboid, theme, width, height, background);
		addChildViews(viewData.mChildDataArr);
	}

	public BaseAbstractView(Context context, String mboid,
			ConfigJsonThemeData themeData,
			ConfigJsonChildData[] childDataArray,
			int width, int height, Drawable background) {
		super(context);
		this.initializeView(context, mboid, themeData, width, height, background);
		addChildViews(childDataArray);
	}

	public BaseAbstractView(Context context, String mboid,
			ConfigRESTComponent viewData, int width, int height,
			Drawable background) {
		super(context);
		// The component theme sizes the canvas and componentViews becomes the children, resolved
		// by the overload that matches its declared type.
		ConfigJsonThemeData theme = viewData.componentTheme;
		this.initializeView(context, mboid, theme, width, height, background);

		this.addChildViews(viewData.componentViews);
	}

	public BaseAbstractView(Context context, String mboid,
			ConfigRESTComponent viewData, ContentValues contentValues, int width, int height,
			Drawable background) {
		super(context);
		ConfigJsonThemeData theme = viewData.componentTheme;
		// Stored before the children are built because getPrefillValue, called from addChildView,
		// reads pass-through values from mContentValues.
		this.mContentValues = contentValues;
		
		this.initializeView(context, mboid, theme, width, height, background);

		this.addChildViews(viewData.componentViews);
	}
	
	public BaseAbstractView(Context context, String mboid,
			ConfigRESTEmptyComponent viewData, int width, int height,
			Drawable background) {
		super(context);
		// An empty component still builds whatever views it lists, with its own theme.
		ConfigJsonThemeData theme = viewData.theme;
		this.initializeView(context, mboid, theme, width, height, background);

		this.addChildViews(viewData.views);
	}

	/**
	 * This will be used by the extended class to initiate the view.
	 */
	protected void initializeView(Context context, String mboId,
			ConfigJsonThemeData themeData, int width, int height,
			Drawable background) {
		// DebugLog.v is called only in debug mode, so its argument list is not built in release
		// runs.
		if( DebugLog.isInDebugMode() ) {
			DebugLog.v("+++", "initializeView()", context, mboId, themeData, width, height, background, "---");
		}
		
		this.mContext = context;
		this.mMboid = mboId;

		if( themeData != null ) {
			// Inner fractions scale the given outer size: widthInner 0.9 with width 1000 gives
			// mWidth 900; a zero or negative fraction keeps the full 1000.
			this.mWidth = (int) (themeData.widthInner > 0 ? themeData.widthInner * width : width);
			this.mHeight = (int) (themeData.heightInner > 0 ? themeData.heightInner * height : height);	
		}
		else {
			this.mWidth = width;
			this.mHeight = height;
		}

		// Lazily created so repeated initializeView calls from setData reuse the same picker
		// helper.
		if (mPickers == null)
			mPickers = new Pickers(this.mContext);

		// These outer-size params are replaced by the inner-size RelativeLayout params a few steps
		// later, so the inner size is what the parent sees.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,
				height);

		this.setLayoutParams(params);
		this.setBackgroundDrawable(background);
		this.setLayoutParams(new LayoutParams(this.mWidth, this.mHeight));
	}

	@Override
	public void setData(ConfigJsonChildData childData) {
		// Null child data is ignored and leaves the current children in place.
		if (childData != null) {
			// The current mWidth and mHeight become the outer size here, so an inner fraction
			// applies again on top: 900 with widthInner 0.9 becomes 810.
			this.initializeView(mContext, mMboid, childData.theme, mWidth,
					mHeight, this.mBackground);
			this.addChildViews(childData.mChildDataArr);
		}
	}

	@Override
	public View getView() {
		if( DebugLog.isInDebugMode() ) {
			DebugLog.v("+++", "getView()", "---");
		}
		
		return this;
	}

	@Override
	public View getCanvas() {
		return this;
	}

	@Override
	public RelativeLayout getChildContainer() {
		if( DebugLog.isInDebugMode() ) {
			DebugLog.v("+++", "getChildContainer()", "---");
		}
		
		return this;
	}

	/**
	 * This method will set the Custom WebView Listener. It only allows to set
	 * it on the <code>WebViewComponent</code>
	 * 
	 * @param listener
	 *            - WebViewListener
	 * 
	 * @see WebViewListener
	 * @see WebViewComponent
	 */
	@Override
	public void setWebViewListener(WebViewListener listener) {
		// Only direct children that are WebViewComponent instances receive the listener; other
		// children are left untouched.
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = this.getChildAt(i);

			if (view instanceof ViewInterface) {
				ViewInterface currentView = (ViewInterface) view;

				if (currentView instanceof WebViewComponent) {
					currentView.setWebViewListener(listener);
				}
			}
		}
	}

	protected void addChildViews(ConfigJsonChildData[] childDataArr) {
		if( DebugLog.isInDebugMode() ) {
			DebugLog.v("+++", "addChildViews()", childDataArr, "---");
		}
		
		// The index passed on is the entry's position in the array, so an entry that yields no
		// view does not shift the index used for later entries.
		int count = 0;
		// Clearing first means the layout always mirrors exactly the array just given; a null or
		// empty array leaves the canvas empty.
		this.removeAllViews(); // Reset the List
		if (childDataArr != null && childDataArr.length > 0) {
			for (ConfigJsonChildData child : childDataArr) {
				addChildView(child, count);
				count++;
			}
		}
	}

	protected void addChildViews(ConfigBaseAndTheme[] childDataArr) {
		if( DebugLog.isInDebugMode() ) {
			DebugLog.v("+++", "addChildViews()", childDataArr, "---");
		}
		
		int count = 0;
		this.removeAllViews(); // Reset the List
		if (childDataArr != null && childDataArr.length > 0) {
			// Each entry is handed to addChildView as an Object; that method decides by runtime
			// type which fields to read.
			for (ConfigBaseAndTheme child : childDataArr) {
				addChildView(child, count);
				count++;
			}
		}
	}
	
	@SuppressLint("NewApi")
	protected void addChildView(Object config, int viewNumberIterator) {
		// Steps: read base, theme and optional REST data from the config, compute size and
		// margins, ask ViewFactory for a component, fill it according to its class, then tag it
		// and add it.
		DebugLog.method(7, config, viewNumberIterator);
		ConfigJsonBaseData base = null;
		ConfigJsonThemeData theme = null;
		ConfigJsonAppBlockTargetData adbData = null;
		ConfigRESTActionTriggers actionTriggers = null;
		ConfigRESTDropdown dropdownOptions = null;
		
		// Only the ConfigRESTView branch picks up action triggers and dropdown options; the other
		// branches leave them null, and any other config type adds nothing.
		if (config instanceof ConfigJsonChildData) {
			base = ((ConfigJsonChildData)config).base;
			theme = ((ConfigJsonChildData)config).theme;
			adbData = ((ConfigJsonChildData)config).mAppBlockTarget;
		} else if (config instanceof ConfigRESTView) {
			base = ((ConfigRESTView)config).base;
			theme = ((ConfigRESTView)config).theme;
			adbData = ((ConfigRESTView)config).appBlockTarget;
			actionTriggers = ((ConfigRESTView)config).actionTriggers;
			dropdownOptions = ((ConfigRESTView)config).dropdown;
		} else if (config instanceof ConfigBaseAndTheme) {
			base = ((ConfigBaseAndTheme)config).base;
			theme = ((ConfigBaseAndTheme)config).theme;
		} else {
			return;
		}
		
		// Stays empty when base is null, but such an entry is dropped at the next check anyway.
		String elementType = "";
		if (base != null) {
			elementType = base.mDataType;
		}

		// Entries lacking either base or theme produce no child at all.
		if (base != null && theme != null) {

			// width, height, marginX and marginY
			int childViewwidth = (int) (theme.width * this.mWidth);
			int childViewHeight = (int) (theme.height * this.mHeight);
			// An aspect ratio overrides theme.height: theme.width 0.5 on a 900-wide canvas gives
			// 450, and widthOverHeight 1.5 makes the height 300.
			if (theme.widthOverHeight > 0) {
				childViewHeight = (int) (childViewwidth / theme.widthOverHeight);
			}

			LayoutParams params = new RelativeLayout.LayoutParams(
					childViewwidth, childViewHeight);

			// Position fractions become top and left margins: positionX 0.1 on a 900-wide canvas
			// gives a 90 pixel left margin; right and bottom margins stay 0.
			int positionX = (int) (theme.positionX * this.mWidth);
			int positionY = (int) (theme.positionY * this.mHeight);
			params.setMargins(positionX, positionY, 0, 0);

			// Create or update the view
			View viewAtIndex = this.getChildAt(viewNumberIterator);

			// If its already inflated and elementType is same. Don't re
			// inflate the view
			if (viewAtIndex instanceof ViewInterface
					&& ((ViewInterface) viewAtIndex).getDataType()
							.equalsIgnoreCase(elementType)) {
			}
			else {
				// The factory chooses the component class from the element type string; a null
				// result means nothing is added for this entry.
				ViewInterface view = ViewFactory.getView(mContext, elementType,
						mMboid, this.mWidth, this.mHeight);
				DebugLog.d( view );

				if (view != null) {
					
					/*
					 * For all the HTML Views we have. We don't have sub view so
					 * directly set it in its current view.
					 */
					if (view instanceof HtmlDisplayComponent
							&& !view.getDataType().contains("TextLabel")) {
						// HTML display components other than text labels show adbData.data1 only
						// when the device is online; with no URL or no network the view is
						// discarded and no child is added.
						if (adbData != null
								&& !TextUtils.isEmpty(adbData.data1)) {
							if(  AppUtility.isNetworkConnected( mContext )) {
								view.setData(adbData.data1);
							}
							else {
								view = null;
							}
						} else {
							view = null;
						}
					}
					/*
					 * WEBVIEW
					 */
					else if (view instanceof WebViewComponent
							&& !(view instanceof HtmlDisplayComponent)) {

						// CREATE THE LAYOUT LISTENER IF APPLICABLE
						if (this.mWebViewsLayoutListener == null) {
							// Created with this canvas so it can react to the web views' content
							// height changes.
							this.mWebViewsLayoutListener = new WebViewsLayoutListener(
									this);
						}

						WebViewComponent webView = (WebViewComponent) view;
						// The tag carries a "webview_" prefix; setContentValues and setValues
						// strip it to find the data key, and getContentValueByColumn retries
						// lookups with it.
						String s = !TextUtils.isEmpty(base.mRestMapping) ? base.mRestMapping : base.mColName;
						webView.setTag("webview_" + s);
						webView.setTheme(theme);
						webView.setData(base);

						// LISTENER WILL BE SET IF REQUESTED
						if (!webView.isFixedSize()) {
							// Only web views that are not fixed size get the listener, seeded with
							// the height computed from the theme, and are registered with it.
							webView.setupLayoutListener(
									this.mWebViewsLayoutListener, childViewHeight);
							this.mWebViewsLayoutListener
									.registerView(webView);
						}
						
						//LAYOUT PARAMS
						params = new RelativeLayout.LayoutParams(
								childViewwidth, LayoutParams.WRAP_CONTENT);
						// The params object was replaced with a WRAP_CONTENT height, so the theme
						// margins must be applied again.
						params.setMargins(positionX, positionY, 0, 0);
						
					} else {
						//Check if this view can have alternative prefillValue or default value to show in absense of DisplayText
						if( view instanceof FullImageComponent ) {
							((FullImageComponent)view).initStretchImage(mStretchFullImageComponents);
							// Full images skip the prefill step; the stretch flag is applied
							// before theme and data so it takes effect on the first render.
							view.setTheme(theme);
							view.setData(base);
							
							setupComponent(view, base, adbData, dropdownOptions);
						}
						else {
							view.setTheme(theme);
							// A carousel receives the whole config object instead of base so it
							// can read its own item list.
							if(view instanceof CarouselComponent) {
								//pass the JSON content to make carousel
								view.setData(config);
							}
							else {
								// Returns "" when there is neither a pass-through value nor a
								// default, and then the display text is left as configured.
								String prefillValue = getPrefillValue(base);
								if( ! TextUtils.isEmpty(prefillValue)) {
									// For a dropdown, the prefill is matched against option values
									// and the matching label is displayed. If several options
									// match, the last one wins. Without dropdownOptions nothing
									// is matched.
									if (ComponentConstants.ComponentType.DropDown.name().equals(base.mDataType)) {
										ConfigRESTDropdownOption[] options = dropdownOptions != null ? dropdownOptions.options : new ConfigRESTDropdownOption[0];
										for(ConfigRESTDropdownOption eachListItem : options) {
											if( eachListItem.value.equals(prefillValue) ) {
												base.mDisplayText = eachListItem.label;
												view.setMetaData("selectedOptionId", prefillValue);
											}
										}
										
									}
									else {
										// This writes into the configuration object itself, so any
										// later rebuild from the same config starts from the
										// prefilled text.
										base.mDisplayText = prefillValue;
									}
								}
								
								// Data is set after the display text is resolved, so the component
								// shows the prefill or dropdown label from the start.
								view.setData(base);
							}
							
							setupComponent(view, base, adbData, dropdownOptions);
						}
					}
				}

				if (view != null) {

					if( DebugLog.isInDebugMode() ) {
						DebugLog.d("Adding", view);
					}

					// Set element id
					if (!TextUtils.isEmpty(base.mElID)) {
						// The element id is stored as metadata only when present; other components
						// can look it up under "elId".
						view.setMetaData("elId", base.mElID);
					}

					// If several opt-in checkboxes exist, the last one added is remembered; it
					// always starts unchecked, which keeps the submit button disabled until it is
					// clicked.
					if (ComponentConstants.ComponentType.CheckBoxOptIn
							.name().equalsIgnoreCase(elementType)) {
						mOptInCheckBox = view;
						mOptInCheckBox.setToggled(false);
					} else if (ComponentConstants.ComponentType.btn_optin_submit
							.name().equalsIgnoreCase(elementType)) {
						mOptInSubmit = view;
					}
					// Non-REST configs pass null triggers here.
					view.setActionTriggers(actionTriggers);
					// Uses whichever params were built for this child, including the WRAP_CONTENT
					// height chosen for web views.
					this.addView(view.getView(), params);
				}
			}
		}
	}
	
	/**
	 * Tag precedence: a non-empty mColName wins; otherwise mLabel replaces mDataType when both
	 * exist; a non-empty mRestMapping, set later, overrides all of these. For example, colName ""
	 * with label "Name" and restMapping "" gives tag "Name".
	 */
	private void setupComponent(ViewInterface view, ConfigJsonBaseData base, ConfigJsonAppBlockTargetData adbData, ConfigRESTDropdown dropdownOptions) {
		if (view != null && base != null) {
			if (base.mColName != null && base.mColName.length() > 0) {
				view.setTag(base.mColName);
			}
			else {
				if (base.mDataType != null) {
					view.setTag(base.mDataType);
				}
				if (base.mLabel != null) {
					view.setTag(base.mLabel);
				}
			}
			// The date format is stored even when null, so components can read it without a
			// presence check.
			view.setMetaData("formatDateTime", base.mFormatDateTime);
			
			if (base.mClassOptionsData != null) {
				view.setMetaData("options",
						base.mClassOptionsJSONArray.toString());
			}

			// Setting up AppBlock data.
			if (adbData != null) {
				// The AppBlock target id is stored so a click handler can find which block to
				// open.
				view.setMetaData("targetId", adbData.id);
			}

			if (base.mMapping != null) {
				view.setMetaData("mapping", base.mMapping);
			}

			if (view instanceof ToggleComponent) {
				ToggleComponent toggle = (ToggleComponent) view;
				// Toggle setup runs after the metadata above is in place.
				toggle.setupToggle();
			}
			
			if( ! TextUtils.isEmpty(base.mRestMapping) ) {
				view.setTag(base.mRestMapping);
			}
			
			if( ! TextUtils.isEmpty(base.mRestBodyKey) ) {
				view.setMetaData("rest_body_key", base.mRestBodyKey);
			}
			
			if( dropdownOptions != null ) {
				// Dropdown options are stored after the class options, so when both exist the
				// "options" metadata ends up holding the dropdown object.
				view.setMetaData("options", dropdownOptions);
			}
		}
	}

	@Override
	public void setClassificationId(String classificationIdentifier) {
		if( DebugLog.isInDebugMode() ) {
			DebugLog.v("+++", "setClassificationId()", classificationIdentifier, "---");
		}
		
		// An empty or null id is ignored; only FolderImageComponent children receive it.
		if (!TextUtils.isEmpty(classificationIdentifier)) {
			int count = this.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = this.getChildAt(i);
				if (view instanceof FolderImageComponent) {
					ViewComponent componentView = (ViewComponent) view;
					componentView.setData(classificationIdentifier);
				}
			}
		}
	}

	@Override
	public void setContentValues(ContentValues values,
			boolean translateClassOptionValues) {
		// Delegates with no folder map, so classification images are not loaded and the stored
		// folder map becomes null.
		setContentValues(values, translateClassOptionValues, null);
	}

	@Override
	public void setContentValues(ContentValues values,
			boolean translateClassOptionValues,
			ItemViewFolderDataMap folderDataMap) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "setContentValues()", values,
					translateClassOptionValues, folderDataMap, "---");
		}

		// A null map leaves both the stored state and the children unchanged.
		if (values != null) {
			mContentValues = values;
			mTranslateClassOptions = translateClassOptionValues;
			// These three are saved before the loop so resetContentValues can replay the same
			// call.
			mFoldersDataMap = folderDataMap;

			int count = this.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = this.getChildAt(i);
				String currentKey = "";

				if (view != null && view.getTag() != null) {
					// Tag prefixes are stripped to get the column key, so "webview_Body" becomes
					// "Body"; a child without a tag uses the empty key.
					currentKey = view.getTag().toString()
							.replace("htmltool_", "").replace("webview_", "");					

					/*
					 * Add a check here for REST based View
					 */
					if (RESTHttpUtils.isPassThroughRestMapping(currentKey)
							|| RESTHttpUtils.isFormFieldRestMapping(currentKey)) {
						// REST pass-through and form-field mappings are reduced to the bare column
						// name before the lookup.
						currentKey = RESTHttpUtils
								.removeRestMappingPrefix(currentKey);
					}
				}

				if (DebugLog.isInDebugMode()) {
					DebugLog.d("currentKey", currentKey);
				}

				/*
				 * get values and pass on any particular view
				 */
				if (values.containsKey(currentKey)) {
					// A child with a matching key gets the value; every other child is cleared,
					// which relies on every child being a ViewInterface.
					String contentValue = values.getAsString(currentKey);
					setContentValue(view, contentValue,
							translateClassOptionValues);
				} else {
					((ViewInterface) view).clear();
				}

				if (view instanceof ViewInterface) {
					ViewInterface viewInterface = (ViewInterface) view;

					// Location-type components also receive coordinates as metadata when the map
					// has them.
					if (ViewUtilities.isLocation(viewInterface.getDataType())) {
						if (values.containsKey("Latitude")) {
							viewInterface.setMetaData("Latitude",
									values.getAsString("Latitude"));
						}

						if (values.containsKey("Longitude")) {
							viewInterface.setMetaData("Longitude",
									values.getAsString("Longitude"));
						}
					}
					if ("btn_mark".equalsIgnoreCase(viewInterface.getDataType())) {
						if (values.containsKey("MAF_IsVisible")) {
							// A stored value of 1 toggles the button on and any other integer
							// toggles it off; an unreadable value is logged and leaves the toggle
							// unchanged.
							Integer status = -99; // initialize with dummy value
							try {
								status = values
										.getAsInteger("MAF_IsVisible");
								viewInterface.setToggled((status == 1) ? true
										: false);
							} catch (Exception ex) {
								DebugLog.ex(ex);
							}
						}
					}

					// fetching/setting classification data
					if (viewInterface instanceof FolderImageComponent) {
						// Folder images fetch classification data only when a folder map was
						// supplied.
						if (folderDataMap != null) {
							handleLoadingClassificationData(viewInterface,
									folderDataMap);
						}
					}
				}
			}
		}
	}

	public void setContentValue(View v, String value, boolean translateOptions) {
		if( DebugLog.isInDebugMode() ) {
			DebugLog.v("+++", "setContentValue()", v, value, "---");
		}
		
		if (v != null) {
			if (v instanceof ViewInterface) {
				ViewInterface view = (ViewInterface) v;
				// The translation flag is set before the data so the component can apply it while
				// parsing the value.
				view.setTranslateClassOptions(translateOptions);

				if (view instanceof WebViewComponent) {
					WebViewComponent webView = (WebViewComponent) view
							.getView();
					// Web views render the value as HTML in UTF-8; every other component receives
					// it through setData.
					webView.loadData(value, "text/html; charset=UTF-8", null);

				} else {
					view.setData(value);
				}
			}
		}
	}

	@Override
	public void setValues(RESTHttpResponseFromJsonObject listItemMapper) {
		DebugLog.method(7, listItemMapper);
		if (listItemMapper != null) {
			// Stored so resetContentValues can apply the same mapper again.
			mListItemMapper = listItemMapper;
			int count = this.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = this.getChildAt(i);
				String currentKey = "";

				if (view != null && view.getTag() != null) {
					// Only the tag prefixes are stripped here; REST mapping prefixes are not
					// removed, so keys must match the mapper's field names as tagged.
					currentKey = view.getTag().toString()
							.replace("htmltool_", "").replace("webview_", "");
				}
				
				DebugLog.d( currentKey );
				/*
				 * get values and pass on any particular view
				 */

				DisplayFieldData displayFieldData = mListItemMapper.getDisplayFieldData( currentKey );
				DebugLog.d( displayFieldData );

				if (displayFieldData != null) {
					String contentValue = displayFieldData.fieldValue;
					
					/*
					 * When the value is empty, clear the view's content
					 * before assigning the value.
					 */
					
					if (TextUtils.isEmpty(contentValue)
							&& view instanceof ViewInterface) {
						// An empty value first resets the view with "", then the same empty or
						// null value is applied.
						setContentValue(view, "", false);
					}
					setContentValue(view, contentValue, false);
				}
				// Incase we don't have any expected key in the JSON response.
				else {
					// With no data for the key, web views are blanked and images get null, while
					// other components keep their text unless it is already empty.
					if (view instanceof WebViewComponent) {
						setContentValue(view, "", false);// Passing ""(an
															// empty) since not
															// fetching any
															// value from JSON
															// response
					} else if (view instanceof ImageComponent) {
						setContentValue(view, null, false);
					} else if (view instanceof ViewInterface) {

						String contentValue = ((ViewInterface) view).getText();

						// If the current data is empty, assign an empty
						// String to reset its properties
						if (TextUtils.isEmpty(contentValue)) {
							// Re-applying "" to an already empty view resets its state without
							// wiping text the user entered.
							setContentValue(view, "", false);
						}
					}
				}
			}
		}
	}

	@Override
	public void setJumioValues(ContentValues canvasViewContentValues) {

		// Only children whose key exists in the map are changed; all others keep their current
		// values.
		if (canvasViewContentValues != null) {
			int count = this.getChildCount();
			for (int i = 0; i < count; i++) {
				View childView = this.getChildAt(i);

				if (childView instanceof ViewInterface) {
					ViewInterface viewInterface = (ViewInterface) childView;

					/*
					 * Getting the KEY value to compare against the list we got
					 */
					String childViewKey = viewInterface.getJumioFieldKey();
					if (TextUtils.isEmpty(childViewKey)) {
						childViewKey = viewInterface.getTag().toString();
					}

					if (canvasViewContentValues.containsKey(childViewKey)) {
						String tempString = canvasViewContentValues
								.getAsString(childViewKey);

						if (tempString == null) {
							// A key present with a null value shows the component's placeholder
							// text.
							tempString = viewInterface.getPlaceholderText();
						}

						setContentValue(childView, tempString, false);
					}
				}
			}
		}

	}

	@Override
	public ContentValues getJumioContentValues() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "getJumioContentValues()");
		}

		// Collects the same values as getContentValues, except that in the REST branch a non-empty
		// field key from getJumioFieldKey replaces rest_body_key as the output key.
		ContentValues retContentValues = new ContentValues();
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = this.getChildAt(i);

			if (view instanceof ViewInterface) {
				ViewInterface currentView = (ViewInterface) view;
				String currentViewTag = (String) currentView.getTag();
				String currentViewType = currentView.getDataType();
				String restMetaData = currentView.getMetaData("rest_body_key");

				String jumioSDKKeyName = currentView.getJumioFieldKey();

				// Without a REST body key, values are keyed by tag; checks run in order: dropdown
				// option id, image URI, selected date, then picker or input text, and only the
				// first match is stored.
				if (TextUtils.isEmpty(restMetaData)) {// Passive Keys (No Rest
														// Key)

					// DropDownComponent
					if (ComponentConstants.ComponentType.DropDown.name()
							.equalsIgnoreCase(currentViewType)) {
						retContentValues.put(currentViewTag,
								currentView
										.getMetaData("selectedOptionId"));

					}
					// ImageComponent
					else if ("ImagePicker".equalsIgnoreCase(currentViewType)) {
						retContentValues.put(currentViewTag,
								currentView
										.getMetaData("selectedImageUri"));

					}
					// Pickers Date/Time
					else if (!TextUtils.isEmpty(currentView
							.getMetaData("selectedDate"))) {
						retContentValues.put(currentViewTag,
								currentView
										.getMetaData("selectedDate"));
					}
					// Last Case (Pickers and Text Input), HTML labels excluded
					// Pickers[Date|Time|Option|Image], TextInput, Memo
					else if (!"TextLabelHTML".equalsIgnoreCase(currentViewType)
							&& (ViewUtilities.isPicker(currentViewType)
							|| ViewUtilities.isInput(currentViewType))) {

						// A CheckBox stores "true" or "false" from its toggle state rather than
						// its text.
						if ("CheckBox".equalsIgnoreCase(currentView.getDataType())) {
							retContentValues.put(currentViewTag,
									Boolean.toString(currentView.isToggled()));
						} else {
							retContentValues.put(currentViewTag,
									currentView.getText());
						}
					} else {
						if (DebugLog.isInDebugMode()) {
							DebugLog.d("Don't add", currentViewType);
						}

					}
				} else {// REST Key has a value
					
					// DropDownComponent
					if (ComponentConstants.ComponentType.DropDown.name()
							.equalsIgnoreCase(currentViewType)) {
						
						// With a REST key, only dropdown and input components are collected; all
						// other types are omitted.
						String optionId = currentView.getMetaData("selectedOptionId");
						
						if(TextUtils.isEmpty(jumioSDKKeyName)){
							retContentValues.put(restMetaData,optionId);
						} else {
							retContentValues.put(jumioSDKKeyName, optionId);
						}
						

					}
					// Pickers[Date|Time|Option|Image], TextInput, Memo
					else if (ViewUtilities.isInput(currentViewType)) {

						String inputValue = currentView.getText();
						
						if(TextUtils.isEmpty(jumioSDKKeyName)){
							retContentValues.put(restMetaData, inputValue);
						} else {
							retContentValues.put(jumioSDKKeyName, inputValue);
						}
						

					}
				}
			}
		}

		if (DebugLog.isInDebugMode()) {
			DebugLog.v("---", "getContentValues", retContentValues);
		}

		return retContentValues;
	}

	@Override
	public void setDefaultValues(String dataTableGuid) {
		DebugLog.method(7, dataTableGuid);
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = this.getChildAt(i);
			if (view instanceof ViewInterface) {
				ViewInterface childView = (ViewInterface) view;
				String dataType = childView.getDataType();
				// Matching is case-insensitive by substring, so a type such as "BookmarkButton" or
				// "AlertToggle" receives the table GUID.
				if (!TextUtils.isEmpty(dataType)) {
					if (dataType.toLowerCase().contains("bookmark")
							|| dataType.toLowerCase().contains("alert")) {
						childView.setData(dataTableGuid);
					}
				}
			}
		}
	}

	private void handleLoadingClassificationData(
			ViewInterface viewInterfaceToUpdate,
			ItemViewFolderDataMap folderDataMap) {

		/*
		 * Check on mapping from which parent id it is and current View DataType
		 * and fetch the values accordingly
		 */
		String mapping = viewInterfaceToUpdate
				.getMetaData("mapping");
		String value = null;
		String dataType = viewInterfaceToUpdate.getDataType();

		// Lookup needs both a mapping and a data type; every folder is scanned, and when several
		// share the parent id, the last match wins.
		if (AppUtility.isValidString(mapping) && AppUtility.isValidString(dataType) ) {
			for (FolderData folderData : mFoldersDataMap.folderDataAL) {
				/*
				 * Check if this folder belongs to current classification or not
				 */
				if (mapping.equals(folderData.parentId)) {

					// checking ClassIcon
					if (dataType.equals("classIcon")) {
						// Each image-type component reads its own field of the matching folder;
						// any other data type leaves the value null, so nothing is set.
						value = folderData.classIcon;
					}
					// checking classThumb 
					else if (dataType.equals("classThumb")) {
						value = folderData.classThumb;
					}
					// Checking classImage
					else if (dataType.equals("classImage")) {
						value = folderData.classImage;
					}
				}
			}

			/*
			 * If value is found, set the data to the view.
			 */

			if (value != null) {
				viewInterfaceToUpdate.setData(value);
			}
		}
	}

	@Override
	public ContentValues getContentValues() {
		if( DebugLog.isInDebugMode() ) {
			DebugLog.v("+++", "getContentValues()");
		}
		
		// Builds a fresh map on each call; components that are not ViewInterface, or that match
		// none of the cases, add nothing.
		ContentValues retContentValues = new ContentValues();
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = this.getChildAt(i);

			if (view instanceof ViewInterface) {
				ViewInterface currentView = (ViewInterface) view;
				String currentViewTag = (String) currentView.getTag();
				String currentViewType = currentView.getDataType();
				String restMetaData = currentView
						.getMetaData("rest_body_key");

				// Without a REST body key, values are keyed by tag; checks run in order: dropdown
				// option id, image URI, selected date, then picker or input text.
				if (TextUtils.isEmpty(restMetaData)) {

					// DropDownComponent
					if (ComponentConstants.ComponentType.DropDown.name()
							.equalsIgnoreCase(currentViewType)) {
						retContentValues.put(currentViewTag,
								currentView
										.getMetaData("selectedOptionId"));

					}
					// ImageComponent
					else if ("ImagePicker".equalsIgnoreCase(currentViewType)) {
						retContentValues.put(currentViewTag,
								currentView
										.getMetaData("selectedImageUri"));

					}
					// Pickers Date/Time
					else if (!TextUtils.isEmpty(currentView
							.getMetaData("selectedDate"))) {
						retContentValues.put(currentViewTag,
								currentView
										.getMetaData("selectedDate"));
					}
					// Last Case (Pickers), HTML labels excluded
					// Pickers[Date|Time|Option|Image], TextInput, Memo
					else if (!"TextLabelHTML".equalsIgnoreCase(currentViewType)
							&& (ViewUtilities.isPicker(currentViewType)
							|| ViewUtilities.isInput(currentViewType))) {

						if ("CheckBox".equalsIgnoreCase(currentView.getDataType())) {
							retContentValues.put(currentViewTag,
									Boolean.toString(currentView.isToggled()));
						} else {
							retContentValues.put(currentViewTag,
									currentView.getText());
						}
					} else {
						if (DebugLog.isInDebugMode()) {
							DebugLog.d("Don't add", currentViewType);
						}

					}
				} else {

					// DropDownComponent
					if (ComponentConstants.ComponentType.DropDown.name()
							.equalsIgnoreCase(currentViewType)) {
						// A REST body key replaces the tag as the output key, and only dropdown
						// and input components are sent.
						retContentValues.put(restMetaData,
								currentView
										.getMetaData("selectedOptionId"));

					}
					// Pickers[Date|Time|Option|Image], TextInput, Memo
					else if (ViewUtilities.isInput(currentViewType)) {

						retContentValues.put(restMetaData,
								currentView.getText());

					}
				}
			}
		}

		if( DebugLog.isInDebugMode() ) {
			DebugLog.v("---", "getContentValues", retContentValues);
		}
		
		return retContentValues;
	}

	@Override
	public String getContentValueByColumn(String columnName) {
		if( DebugLog.isInDebugMode() ) {
			DebugLog.v("+++", "getContentValueByColumn()", columnName);
		}

		String retVal = null;
		// findViewWithTag searches this layout and its descendants; when nothing matches, the
		// "webview_" prefixed tag used for web views is tried.
		View find = this.findViewWithTag(columnName);

		if (find == null) {
			find = this
					.findViewWithTag("webview_" + columnName);
		}

		if (find instanceof ViewInterface) {
			ViewInterface view = (ViewInterface) find;

			// Image and graphic components report their URI, while all others report their data.
			if (ViewUtilities.isImage(view.getDataType())
					|| ViewUtilities.isGraphic(view.getDataType())) {
				retVal = view.getImageUri();
			} else {
				retVal = view.getData();
			}
		}

		// An empty result is normalized to null so callers such as containsShareableFields need
		// only a null check.
		if( TextUtils.isEmpty(retVal) ) {
			retVal = null;
		}

		if( DebugLog.isInDebugMode() ) {
			DebugLog.v("---", retVal);
		}
		
		return retVal;
	}

	@Override
	public boolean containsShareableFields(
			ConfigJsonSharableFieldData shareableFieldData) {
		if( DebugLog.isInDebugMode() ){
			DebugLog.v("+++", "containsShareableFields()", shareableFieldData, "---");
		}
		
		// True as soon as any of the eleven shareable columns has a non-empty value; the checks
		// short-circuit left to right.
		return getContentValueByColumn(shareableFieldData.mCaption) != null
				|| getContentValueByColumn(shareableFieldData.mSource) != null
				|| getContentValueByColumn(shareableFieldData.mName) != null
				|| getContentValueByColumn(shareableFieldData.mPicture) != null
				|| getContentValueByColumn(shareableFieldData.mDateStart) != null
				|| getContentValueByColumn(shareableFieldData.mLink) != null
				|| getContentValueByColumn(shareableFieldData.mDateEnd) != null
				|| getContentValueByColumn(shareableFieldData.mDescription) != null
				|| getContentValueByColumn(shareableFieldData.mHashTag) != null
				|| getContentValueByColumn(shareableFieldData.mTimeEnd) != null
				|| getContentValueByColumn(shareableFieldData.mTimeStart) != null;
	}

	@Override
	public void clearContentValues() {
		if( DebugLog.isInDebugMode() ) {
			DebugLog.v("+++", "clearContentValues()", "---");
		}
		
		// Each ViewInterface child clears itself; other children are skipped.
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = this.getChildAt(i);

			if (view instanceof ViewInterface) {
				ViewInterface currentView = (ViewInterface) view;
				currentView.clear();
			}
		}
	}

	@Override
	public void resetContentValues() {
		if( DebugLog.isInDebugMode() ) {
			DebugLog.v("+++", "resetContentValues()", "---");
		}
		
		// Revert back to original ContentValues
		if (mListItemMapper != null) {
			// A stored mapper wins over stored content values; with neither, every child is
			// cleared.
			this.setValues(mListItemMapper);
		} else {
			// If content values were never set from which to reset, then instead
			// wipe all the data out.
			if (mContentValues == null) {
				// Clear the data.
				this.clearContentValues();
			} else {
				// Replays the last setContentValues call with its translation flag and folder map.
				this.setContentValues(mContentValues, mTranslateClassOptions,
						mFoldersDataMap);
			}
		}
	}

	@Override
	public void setButtonListeners(final View.OnClickListener listener) {
		if( DebugLog.isInDebugMode() ) {
			DebugLog.v("+++", "setButtonListeners()", listener, "---");
		}
		
		int count = this.getChildCount();
		// A child that is not a ViewInterface is skipped, and later children still get listeners.
		childLoop: for (int i = 0; i < count; i++) {
			View view = this.getChildAt(i);

			/*
			 * Skip a child that is not a ViewInterface.
			 */
			if (!(view instanceof ViewInterface)) {
				continue childLoop;
			}

			final ViewInterface currentView = (ViewInterface) view;
			
			DebugLog.d( currentView );

			// Buttons and toggles other than checkbox toggles get click handling here; picker
			// buttons open a picker, and the rest get the caller's listener.
			if ((currentView instanceof ButtonComponent)
					|| ((currentView instanceof ToggleComponent) && !(currentView instanceof CheckboxToggleComponent))) {
				if (currentView instanceof PickerButtonComponent) {
					// The handler reads the clicked view's data type at click time; a picker type
					// it does not recognise does nothing.
					currentView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if( DebugLog.isInDebugMode() ) {
								DebugLog.v("+++", "onClick()", view, "---");
							}
							
							if (view instanceof ViewInterface) {
								ViewInterface viewInterface = (ViewInterface) view;

								if ("DatePicker".equalsIgnoreCase(
												viewInterface.getDataType())) {
									mPickers.showDatePickerOnView(view);
								} else if ("TimePicker".equalsIgnoreCase(
												viewInterface.getDataType())) {
									mPickers.showTimePickerOnView(view);
								} else if ("DateTimePicker".equalsIgnoreCase(
												viewInterface.getDataType())) {
									mPickers.showDateTimePickerOnView(view);
								} else if (ComponentConstants.ComponentType.DropDown
										.name().equalsIgnoreCase(
												viewInterface.getDataType())) {
									// The mboid is passed so the options picker can resolve
									// choices for this canvas.
									mPickers.showOptionsOnView(view, mMboid);
								}else if ("ImagePicker".equalsIgnoreCase(
												viewInterface.getDataType())) {
									mPickers.showSmartCamera(view);
								}
							}
						}
					});
				} else {
					// Calling setButtonListeners again replaces the listener installed by an
					// earlier call.
					currentView.setOnClickListener(listener);

					/*
					 * Enable the opt-in submit button
					 */
					if (currentView == mOptInSubmit) {
						// The opt-in submit button is enabled only if the opt-in checkbox is
						// checked or absent. Clicking the opt-in checkbox then ties the button's
						// enabled state to the checkbox.
						mOptInSubmit.setEnabled(mOptInCheckBox == null || mOptInCheckBox.isToggled());
					}

				}
			} else {
				// Of the components left over, only the remembered opt-in checkbox gets a handler;
				// it flips its own toggle state and mirrors it onto the submit button.
				if (currentView == mOptInCheckBox) {
					currentView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if( DebugLog.isInDebugMode() ) {
								DebugLog.v("+++", "onClick()", view, "---");
							}
							
							currentView
									.setToggled(currentView.isToggled() ? false
											: true);

							if (null != mOptInSubmit)
								mOptInSubmit.setEnabled((currentView
										.isToggled()));
						}
					});
				}
			}
		}
	}

	@Override
	public boolean requiredFieldsReady() {
		if( DebugLog.isInDebugMode() ) {
			DebugLog.v("+++", "requiredFieldsReady()", "---");
		}
		
		// Stops at the first component that is not ready; a canvas with no components counts as
		// ready.
		boolean retVal = true;

		int count = this.getChildCount();
		childLoop: for (int i = 0; i < count; i++) {
			View view = this.getChildAt(i);
			if (view instanceof ViewInterface) {
				ViewInterface currentView = (ViewInterface) view;
				if (!currentView.dataReady()) {
					retVal = false;
					break childLoop;
				}
			}
		}

		return retVal;
	}

	/**
	 * REST based view logic
	 */
	protected void addChildViews(ConfigRESTView[] childDataArr) {
		if( DebugLog.isInDebugMode() ) {
			DebugLog.v("+++", "addChildViews()", childDataArr, "---");
		}
		
		int count = 0;
		// Clears and rebuilds exactly as the other overloads, one child per REST view entry.
		this.removeAllViews(); // Reset the List
		if (childDataArr != null && childDataArr.length > 0) {
			for (ConfigRESTView child : childDataArr) {
				addChildView(child, count);
				count++;
			}
		}
	}

	/*
	 * For PreFill use case, etc
	 */
	private String getPrefillValue(ConfigJsonBaseData base) {
		// A pass-through REST mapping with non-null display text reads the stored content values
		// at the unprefixed key, which may be null; otherwise the configured default is used, and
		// "" when there is none.
		String retVal = "";

		String restMapping = base.mRestMapping;
		
		if (RESTHttpUtils.isPassThroughRestMapping(restMapping)
				&& base.mDisplayText != null && mContentValues != null) {
			retVal = mContentValues.getAsString(RESTHttpUtils
					.removeRestMappingPrefix(restMapping));
		} else {
			if (base.mDefaultValue != null) {
				retVal = base.mDefaultValue;
			}
		}
		return retVal;
	}
}
