/*
 * Builds the shared base for configurable on-screen components, a FrameLayout that holds geometry,
 * colors, text style, background image and data-binding fields for subclasses that supply
 * initializeComponent and updateComponentData. Every constructor stores the context and any given
 * size or container values, then calls the init() hook; the XML constructors first run
 * init(attrs), which reads styled attributes and then calls initializeComponent, setupBackground,
 * setupImage and setText in that order. setTheme turns fractional theme values into pixels using
 * the container size, places the view with margins and reapplies the background image before
 * calling initializeComponent. setData copies binding fields and then hands the data to the
 * subclass. All three setupImage overloads share one lazily created NetworkImageView child, and
 * the call that creates it fixes its layout params.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.widget.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract base class for Component View objects.
 */
public abstract class ViewComponent extends FrameLayout implements ViewInterface {

    /**
     * Reported by getDataType; only the two String-taking constructors assign it here.
     */
    protected String mDataType;
    /**
     * Passed to translateClassifications by the background translate task; only the five-argument
     * constructor sets it.
     */
    protected String mMboid;
    /**
     * Copied from the theme; getWebControls reports true only when this is exactly 1.
     */
    protected int mHasWebControls;
    /**
     * Created on the first setMetaData call, so it is null until then; both getters treat null as
     * "no value".
     */
    protected Map<String, Object> mMetaData;

    /**
     * Set through initStretchImage and passed to setStretchImage after each non-empty URL load; it
     * takes effect only on the next such load.
     */
    private boolean mStretchImage = false;

    /**
     * Replaced by init(attrs) from an integer attribute and by setTheme from the theme's
     * horizontal alignment.
     */
    protected ComponentConstants.TextAlignment mTextAlignment = ComponentConstants.TextAlignment.center;
    /**
     * Zero means no color: setupBackground then skips the rounded shape and sets a transparent
     * color.
     */
    protected int mBackgroundColor = 0;
    /**
     * Parsed from the theme but not applied anywhere in this class.
     */
    protected int mBackgroundColorSelected = 0;

    protected String mTextColorHex;
    protected boolean mTextBold;
    protected boolean mTextItalic;
    /**
     * setTheme passes the current value to parseMCDTextColor as the fallback, so the default
     * survives an unparseable color.
     */
    protected int mTextColor = ComponentConstants.DEFAULT_TEXT_COLOR;
    /**
     * Holds a pixel size when read from XML attributes, but the result of pixelsToSp when set from
     * a theme.
     */
    protected int mTextSize = 14;
    /**
     * Container height; setTheme and setupLayoutParams multiply fractional theme values by it, so
     * when it stays 0 (every constructor but the five-argument one) heights and top margins come
     * out 0.
     */
    protected int mContainerHeight;
    /**
     * Container width, used like the height: a theme width of 0.5 in a 1080 container gives 540.
     */
    protected int mContainerWidth;
    /**
     * Pixel height handed to the MarginLayoutParams built by setupLayoutParams.
     */
    protected int mHeight;
    /**
     * Pixel width handed to the MarginLayoutParams built by setupLayoutParams.
     */
    protected int mWidth;
    /**
     * Read only in the URL setupImage, and only when it first creates the image view.
     */
    protected boolean bForceHeightWidth;
    /**
     * Set only by the x/y/w/h constructor; theme positions become layout margins and do not change
     * this field.
     */
    protected int mPositionY;
    /**
     * Set only by the x/y/w/h constructor, like mPositionY.
     */
    protected int mPositionX;

    /**
     * Parsed from the theme and kept for subclasses; this class never loads it.
     */
    protected String mImageBackgroundSelectedUrl;
    /**
     * Current background URL; replaced by setTheme, setImageUri and the XML attribute.
     */
    protected String mImageBackgroundUrl;
    /**
     * Keeps the theme URL even after setImageUri replaces mImageBackgroundUrl.
     */
    protected String mDefaultBackgroundUrl;

    protected int mVerticalPadding;
    protected int mHorizontalPadding;
    protected int mCornerRadius;

    /**
     * Returned by getModuleLink; no code in this class assigns it.
     */
    protected String mModuleLink;
    /**
     * Copied from ConfigJsonBaseData; dataReady uses it to demand non-empty text.
     */
    protected boolean mRequired;
    /**
     * Last String passed to setData; getData returns "" while it is null.
     */
    protected String mContentValue;
    protected String mColumnName;
    /**
     * Together with mRestMapping, makes needsClear return true when non-empty.
     */
    protected String mMapping;
    protected String mRestMapping;
    /**
     * Field key copied from ConfigJsonBaseData and returned by getJumioFieldKey.
     */
    protected String mJumioFieldKey;
    protected String mDefaultValue;

    /**
     * Stored and returned as-is; this class does not act on the triggers.
     */
    protected ConfigRESTActionTriggers mActionTriggers;
    protected AndroidAppConfigJsonData mAppData;

    // whether data is translated through the classification lookup before being shown
    private boolean mTranslateClassOptions;
    /**
     * The latest translate task; only it is tracked, so each new translation cancels the previous
     * one.
     */
    private TranslateClassificationTask mTranslateTask;

    /**
     * Context kept for loading attributes, resources and creating the image view.
     */
    protected Context mContext;

    /**
     * Remembers the current listener so removeOnClickListener can detach it and
     * resetOnClickListener can restore it.
     */
    private View.OnClickListener mClickListener;

    /**
     * Copied from the theme's htmlFixedSize and reported by isFixedSize.
     */
    protected boolean mFixedSize;
    protected String mDisplayTextSelected;
    protected String mDisplayText;
    /**
     * Raw fractional Y position from the theme, kept unconverted for getThemePositionY.
     */
    protected double mThemePositionY;
    /**
     * Raw fractional theme height, kept unconverted.
     */
    protected double mThemeHeight;
    /**
     * Single child image view shared by all setupImage overloads; created on first need and then
     * reused.
     */
    protected NetworkImageView mImageView;

    /**
     * Stores absolute position and size directly; container sizes stay 0, so a later setTheme
     * would compute zero sizes.
     */
    public ViewComponent(Context context, int x, int y, int w, int h) {
        super(context);

        mContext = context;
        mPositionX = x;
        mPositionY = y;
        mWidth = w;
        mHeight = h;

        init();
    }

    /**
     * Construct a ViewComponent from XML attributes.
     */
    public ViewComponent(Context context, AttributeSet attrs) {
        // init(attrs) runs during this super constructor and calls initializeComponent and
        // setText, so those run before any subclass field initializers or constructor body.
        super(context, attrs);

        mContext = context;

        init(attrs);
        init();
    }

    // Construct a ViewComponent from encoded attributes.
    public ViewComponent(Context context, AttributeSet attrs, int defStyle) {
        // Same sequence as the two-argument XML constructor, with a default style passed to
        // FrameLayout.
        super(context, attrs, defStyle);

        mContext = context;

        init(attrs);
        init();
    }

    /**
     * Sets only the data type; size, position and container dimensions stay 0.
     */
    public ViewComponent(Context context, String dataType) {
        super(context);

        mContext = context;
        mDataType = dataType;

        init();
    }

    /**
     * The only constructor that supplies the container size and mboid that setTheme,
     * setupLayoutParams and translation need.
     */
    public ViewComponent(Context context, String dataType, String mboid, int containerWidth, int containerHeight) {
        super(context);

        mContext = context;
        mMboid = mboid;
        mContainerWidth = containerWidth;
        mContainerHeight = containerHeight;
        mDataType = dataType;

        init();
    }

    /**
     * Only stores the flag; the next non-empty URL in setupImage passes it to setStretchImage.
     */
    public void initStretchImage(boolean stretchImage){
        mStretchImage = stretchImage;
    }

    /**
     * Hook called at the end of every constructor, after the fields it sets are in place.
     */
    protected void init() {
        // the default is to do nothing
    }

    /**
     * Called at the end of init(attrs) and at the end of every setTheme, so it must tolerate
     * repeated calls.
     */
    protected abstract void initializeComponent();
    /**
     * Called by setData only for String, ConfigJsonBaseData or ConfigJsonChildData input, after
     * base fields are copied.
     */
    protected abstract void updateComponentData(Object data);

    /**
     * Set onClickListener in case it was removed before
     */
    protected void resetOnClickListener() {
        if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "resetOnClickListener()", mClickListener, "---"); }
        // Reapplies the stored listener, which may be null if none was ever set.
        super.setOnClickListener(mClickListener);
    }

    /**
     * Remove onClickListener without changing mClickListener reference e.g. for scrolling purpose
     */
    protected void removeOnClickListener() {
        if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "removeOnClickListener()", mClickListener, "---"); }
        // Calls the superclass directly so mClickListener keeps the listener for a later
        // resetOnClickListener.
        super.setOnClickListener(null);
    }

    @Override public void setOnClickListener(OnClickListener onClickListener) {
        if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "setOnClickListener()", onClickListener, "---");}
        // Storing before applying keeps mClickListener in step with what the view actually has.
        mClickListener = onClickListener;
        super.setOnClickListener(mClickListener);
    }

    @Override public boolean isFixedSize() {
        return mFixedSize;
    }

    /**
     * Base components ignore selection state; subclasses override to react.
     */
    @Override public void setButtonSelected(boolean selected) {
        // do nothing
    }

    /**
     * Reads ComponentView styleable values by position: 0 text size, 1 text, 2 corner radius, 3
     * and 4 paddings, 5 background color, 6 text color, 7 alignment, 9 image URL.
     */
    protected void init(AttributeSet attrs) {
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.ComponentView);
        if(a != null) {
            // In the layout editor the runtime constant may not be set, so a fixed 720 height is
            // used for scaling.
            int usableHeightForScaling = AppConstants.USABLE_HEIGHT;
            if (isInEditMode()) { // setting default height if it is edit mode
                usableHeightForScaling = 720;
            }

            // The raw corner radius is scaled against the usable height before use.
            mCornerRadius = ViewUtilities.adjustPxByRatio(a.getInteger(2, 0), usableHeightForScaling);
            mHorizontalPadding = a.getDimensionPixelSize(3, 0);
            mVerticalPadding = a.getDimensionPixelSize(4, 0);

            mBackgroundColor = a.getColor(5, 0);
            // Black is used when the attribute is missing, not the class default.
            mTextColor = a.getColor(6, Color.BLACK);
            mTextSize = a.getDimensionPixelSize(0, 14);
            mTextAlignment = ComponentUtilities.parseTextAlignment(a.getInteger(7, 0));

            mImageBackgroundUrl = a.getString(9);

            // Runs before the background, image and text steps so those act on whatever children
            // the subclass builds.
            initializeComponent();

            setupBackground(mBackgroundColor);
            // A missing attribute gives null, and setupImage then returns without adding an image
            // view.
            setupImage(mImageBackgroundUrl);

            // Setup text once all textview parameters are defined.
            String text = a.getString(1);
            // Text is applied last so the size, color and alignment read above are already set.
            setText(text);

            // Recycle the typed array.
            a.recycle();
        }
    }

    /**
     * Any object other than ConfigJsonThemeData skips all field updates but still reloads the
     * current image and calls initializeComponent.
     */
    @Override public void setTheme(Object themeObject) {
        if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "setTheme()", themeObject, "---");}

        if(themeObject instanceof ConfigJsonThemeData){
            ConfigJsonThemeData themeData = (ConfigJsonThemeData) themeObject;

            // the component width and height need to be modified based on the parent layout
            int componentWidth = (int) (themeData.width * mContainerWidth);
            // Width fraction times container width, truncated; for example 0.5 × 1080 = 540.
            setComponentWidth(componentWidth);

            double widthOverHeight = themeData.widthOverHeight;
            // A positive aspect ratio wins over the height fraction: 540 / 1.5 = 360; otherwise
            // 0.1 × 1920 = 192.
            if(widthOverHeight > 0) {
                int componentHeight = (int) (componentWidth / widthOverHeight);
                setComponentHeight(componentHeight);
            } else {
                setComponentHeight((int) (themeData.height * mContainerHeight));
            }

            mBackgroundColor = ColorUtils.parseMCDColor(themeData.colorBg);
            // Image buttons get a transparent background even when the theme names a color.
            if(this instanceof ImageButtonComponent) { // set to transparent for image buttons
                mBackgroundColor = 0;
            }

            mBackgroundColorSelected = ColorUtils.parseMCDColor(themeData.colorBgSelected);

            mHasWebControls = themeData.hasWebControls;
            // Theme padding values are scaled by adjustPxByRatio before storage.
            mHorizontalPadding = ViewUtilities.adjustPxByRatio(themeData.paddingX);
            mVerticalPadding = ViewUtilities.adjustPxByRatio(themeData.paddingY);

            mCornerRadius = ViewUtilities.adjustPxByRatio((int) themeData.cornerRadius);
            mImageBackgroundUrl = themeData.imageBg;
            mDefaultBackgroundUrl = themeData.imageBg;

            // When imageBg is empty, both the current and the default URL fall back to
            // imageBgButton.
            if(TextUtils.isEmpty(mImageBackgroundUrl)){
                mImageBackgroundUrl = themeData.imageBgButton;
                mDefaultBackgroundUrl = themeData.imageBgButton;
            }

            mImageBackgroundSelectedUrl = themeData.imageBgSelected;

            // An empty theme text color falls back to the default hex string before parsing.
            if(TextUtils.isEmpty(themeData.colorText)){
                mTextColorHex = ComponentConstants.DEFAULT_TEXT_COLOR_HEX;
            } else {
                mTextColorHex = themeData.colorText;
            }

            // The previous mTextColor is the fallback if the hex string cannot be parsed.
            mTextColor = ColorUtils.parseMCDTextColor(mTextColorHex, mTextColor);
            // The theme size is first scaled for the screen, then converted from pixels to sp.
            mTextSize = ViewUtilities.pixelsToSp(mContext, ViewUtilities.adjustTextPxByRatio(themeData.textSize));
            mTextAlignment = ComponentUtilities.parseTextAlignment(themeData.textAlignH);
            mTextBold = themeData.boldFont;
            mTextItalic = themeData.italicFont;
            mFixedSize = themeData.htmlFixedSize;
            mThemePositionY = themeData.positionY;
            mThemeHeight = themeData.height;

            // Must follow setComponentWidth and setComponentHeight, since the layout params are
            // built from mWidth and mHeight.
            setupLayoutParams(themeData.positionX, themeData.positionY);
            // Runs after mCornerRadius is updated because setupBackground reads it to choose a
            // rounded shape.
            setupBackground(mBackgroundColor);
        }

        // use re-sized image
        setupImage(mImageBackgroundUrl);

        // pass on the theme data to the components
        initializeComponent();
    }

    /**
     * check to see if a web control was added
     */
    @Override public boolean getWebControls(){
        // Any value other than 1, including 0 or 2, reports no web controls.
        return mHasWebControls == 1;
    }

    /**
     * Dynamically updates a ViewComponent's data (within the component itself).
     * @param data Either a string, a ConfigJsonBaseData object, or a
     * ConfigJsonChildData object depending on the component in question.
     */
    @Override public void setData(Object data) {
        DebugLog.method(7, data);

        // Any other type returns here, so updateComponentData is not called and no fields change.
        if (!(data instanceof String)
            && !(data instanceof ConfigJsonBaseData)
                && !(data instanceof ConfigJsonChildData)) {
            return;
        }

        // Base data refreshes required flag, column name, field key, mappings and default value;
        // ConfigJsonChildData that is not base data is only passed on.
        if (data instanceof ConfigJsonBaseData) {
            mRequired = ((ConfigJsonBaseData)data).mIsRequired;

            if (DebugLog.isInDebugMode()) {
                DebugLog.d("mRequired", mRequired);
            }

            mColumnName = ((ConfigJsonBaseData)data).mColName;
            mJumioFieldKey = ((ConfigJsonBaseData)data).mJumioFieldKey;
            mMapping = ((ConfigJsonBaseData)data).mMapping;
            mRestMapping = ((ConfigJsonBaseData)data).mRestMapping;
            mDefaultValue = ((ConfigJsonBaseData)data).mDefaultValue;
        } else if (data instanceof String) {
            // A String becomes the content value that getData returns.
            mContentValue = (String)data;
        }

        // update the component with the new data
        updateComponentData(data);
    }

    /**
     * A repeated key overwrites the earlier value.
     */
    @Override public void setMetaData(String key, Object data){
        DebugLog.method(7, key, data);

        if(mMetaData == null){
            mMetaData = new HashMap<String, Object>();
        }

        mMetaData.put(key, data);
    }

    /**
     * A stored non-String value returns null, the same as a missing key.
     */
    @Override public String getMetaData(String key) {
        DebugLog.method(5, key);

        String metaDataString = null;

        Object objectData = getMetaDataObject(key);
        if (objectData instanceof String) {
            metaDataString = (String)objectData;
        }

        DebugLog.method(6, metaDataString);

        return metaDataString;
    }

    /**
     * Returns null both when no metadata map exists yet and when the key is absent.
     */
    @Override public Object getMetaDataObject(String key) {
        DebugLog.method(5, key);

        Object metaDataObject = null;

        if (mMetaData != null) {
            metaDataObject = mMetaData.get(key);
        }

        DebugLog.method(6, metaDataObject);

        return metaDataObject;
    }

    @Override public String getDataType(){
        if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "getDataType()", mDataType, "---"); }
        return mDataType;
    }

    /**
     * The component is its own view, so callers can add it straight to a layout.
     */
    @Override public View getView(){
        if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "getView()", this, "---"); }
        return this;
    }

    /**
     * A null URL is stored but setupImage ignores it, so the old image stays; an empty URL clears
     * the image.
     */
    @Override
    public void setImageUri(String url) {
        mImageBackgroundUrl = url;
        setupImage(mImageBackgroundUrl);
    }

    @Override
    public String getImageUri() {
        return mImageBackgroundUrl;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setupImage(bitmap, false);
    }

    @Override public void setText(String text) {
        // implement in extending classes
    }

    /**
     * Implementers should over-ride this method to return the view's text String
     * value, or null.
     */
    @Override public String getText() {
        return "";
    }

    @Override public void setToggled(boolean toggle) {
        // implement in extending classes
    }

    /**
     * Only 1 counts as toggled; 0, 2 or -1 all become false.
     */
    @Override public void setToggled(int toggle) {
        // forward the call to the boolean setter
        setToggled(toggle == 1);
    }

    @Override public boolean isToggled() {
        return false;
    }

    /**
     * Only stores the width; layout changes when setupLayoutParams builds new params.
     */
    @Override public void setComponentWidth(int width){
        mWidth = width;
    }

    /**
     * Only stores the height; the view is resized when setupLayoutParams runs.
     */
    @Override public void setComponentHeight(int height){
        mHeight = height;
    }

    @Override public int getComponentWidth() {
        return mWidth;
    }

    @Override public int getComponentHeight() {
        return mHeight;
    }

    @Override public int getPositionX() {
        return mPositionX;
    }

    @Override
    public double getThemePositionY() {
        return mThemePositionY;
    }

    @Override public int getPositionY() {
        return mPositionY;
    }

    /**
     * Base components hold nothing to clear; subclasses override.
     */
    @Override public void clear() {
    }

    /**
     * base class implementers should define how they set image resources.
     * @param resourceId the image drawable in resource format (R.id.image)
     */
    @Override public void setIconResource(int resourceId) {
        // do nothing yet
    }

    /**
     * Returns whether or not the component is in a ready format for submission.
     */
    @Override public boolean dataReady() {
        // Ready unless required and empty: required with "" gives false; not required always gives
        // true.
        if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "dataReady()"); }

        // With the base getText returning "", a required component is never ready unless its
        // subclass overrides getText.
        boolean ready = !(mRequired && TextUtils.isEmpty(getText()));

        if (DebugLog.isInDebugMode()) { DebugLog.v("---", ready, "mRequired = " + mRequired); }

        return ready;
    }

    /**
     * Returns placeholder text, or an empty String.
     */
    @Override public String getPlaceholderText() {
        return "";
    }

    @Override public String getColumnName() {
        // Null becomes "" so callers such as the translate task get a non-null name.
        return (mColumnName == null) ? "" : mColumnName;
    }

    /**
     * ViewComponent data access method.
     * @return an empty string, or the data String information for this component.
     */
    @Override public String getData() {
        if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "getData()", mContentValue, "---"); }
        // Returns "" rather than null when no String data was set.
        return (mContentValue == null) ? "" : mContentValue;
    }

    @Override public void setTag(Object data){
        if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "setTag()", data, "---"); }
        // Passes straight through to View, only adding debug logging.
        super.setTag(data);
    }

    @Override public Object getTag(){
        if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "getTag()"); }
        // Passes straight through to View, logging the value it returns.
        Object data = super.getTag();
        if (DebugLog.isInDebugMode()) { DebugLog.v("---", data); }
        return data;
    }

    /**
     * Enable requests are ignored here, and isEnabled always reports true.
     */
    @Override public void setEnabled(boolean enabled){
        // do nothing
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void setWebViewListener(WebViewListener listener) {
        // must be in an input box component, ignore
    }

    /**
     * Sets the background image from the given URL, if any.
     */
    protected void setupImage(String imageUri) {
        // Uses MATCH_PARENT layout if this call creates the image view.
        setupImage(imageUri, false);
    }

    /**
     * Sets the background image from the given URL, if any. An empty URL clears the image.
     */
    protected void setupImage(String imageUri, boolean wrapContent) {
        // wrapContent matters only when this call creates the image view; later calls keep the
        // existing params and scale type.
        if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "setupImage(url, wrapContent)", imageUri, wrapContent, "mCornerRadius = " + mCornerRadius, "---"); }

        // nothing to do, quit
        if (imageUri == null) {
            // Null returns before the image view is created, while an empty string creates it and
            // then clears it.
            return;
        }

        if(mImageView == null) {
            mImageView = new NetworkImageView(mContext);

            int width = FrameLayout.LayoutParams.MATCH_PARENT;
            int height = FrameLayout.LayoutParams.MATCH_PARENT;
            if(wrapContent){
                width = FrameLayout.LayoutParams.WRAP_CONTENT;
                height = FrameLayout.LayoutParams.WRAP_CONTENT;
            }

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.gravity = Gravity.CENTER;
            if(bForceHeightWidth) {
                setComponentWidth(getComponentWidth());
                setComponentHeight(getComponentHeight());
            }
            // Added without an index, so the image sits above children already added, unlike the
            // other overloads, which insert at index 0.
            addView(mImageView, layoutParams);
        }

        if (TextUtils.isEmpty(imageUri)) {
            // Clearing leaves the view's visibility unchanged.
            mImageView.setImageDrawable(null);
        } else {
            mImageView.setVisibility(View.VISIBLE);

            // prepare the ASync image loader
            if(isInEditMode()) {
                // A positive radius needs a decoded bitmap so the loader can round its corners.
                if(mCornerRadius > 0) {
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
                    mImageView.loadImage(bitmap, mCornerRadius);
                } else {
                    mImageView.setBackgroundResource(R.drawable.icon);
                }
            }else{
                // use the URL loader
                mImageView.loadImage(imageUri, mCornerRadius);
            }

            // Passes the stored flag to the hook, which the base class leaves empty.
            setStretchImage(mStretchImage);
        }
    }

    /**
     * Applies only a solid background color if found.
     *
     * @param backgroundColor The background color provided.
     */
    protected void setupBackground(int backgroundColor) {
        // apply a corner radius if found
        if(backgroundColor != 0 && mCornerRadius > 0) {
            // A rounded shape is used only for a non-zero color with a positive radius, for
            // example opaque red with radius 8.
            setBackgroundDrawable(ComponentUtilities.getColoredShapeDrawable(backgroundColor, mCornerRadius));
        } else {
            setBackgroundDrawable(null); // need to to do this before set color!!
            // Color 0 gives a fully transparent background.
            setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Resource ids of 0 or less are ignored; the scale type is reapplied on every call, FIT_XY
     * when stretching and CENTER otherwise.
     */
    protected void setupImage(int imageResourceId, boolean wrapContent, boolean stretch) {
        if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "setupImage()", imageResourceId, wrapContent, stretch, "---"); }

        if (imageResourceId <= 0) {
            return;
        }

        if(mImageView == null){
            mImageView = new NetworkImageView(mContext);

            int widthLayout = FrameLayout.LayoutParams.MATCH_PARENT;
            int heightLayout = FrameLayout.LayoutParams.MATCH_PARENT;
            if(wrapContent){
                widthLayout = FrameLayout.LayoutParams.WRAP_CONTENT;
                heightLayout = FrameLayout.LayoutParams.WRAP_CONTENT;
            }

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthLayout, heightLayout);
            layoutParams.gravity = Gravity.CENTER;
            // Index 0 puts the image behind any children the subclass already added.
            addView(mImageView, 0, layoutParams);
        }

        if(stretch){
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            mImageView.setScaleType(ImageView.ScaleType.CENTER);
        }

        // apply the resource
        mImageView.setImageResource(imageResourceId);
    }

    /**
     * FIT_XY is set only when this call creates the view; an existing view keeps whatever scale
     * type it had.
     */
    protected void setupImage(Bitmap image, boolean wrapContent){
        if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "setupImage()", image, wrapContent, "---"); }

        if(image == null) { return; }

        if(mImageView == null){
            mImageView = new NetworkImageView(mContext);

            int widthLayout = FrameLayout.LayoutParams.MATCH_PARENT;
            int heightLayout = FrameLayout.LayoutParams.MATCH_PARENT;
            if(wrapContent){
                widthLayout = FrameLayout.LayoutParams.WRAP_CONTENT;
                heightLayout = FrameLayout.LayoutParams.WRAP_CONTENT;
            }

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthLayout, heightLayout);
            layoutParams.gravity = Gravity.CENTER;
            addView(mImageView, 0, layoutParams);
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        mImageView.setImageBitmap(image);
    }
    /**
     * Empty hook that subclasses override to apply the stretch flag after a URL load.
     */
    protected void setStretchImage(boolean stretchImage){

    }

    /**
     * Applies parameters for a FrameLayout container view.
     *
     * @param themePosX The x position for the component.
     * @param themePosY The y position for the component.
     */
    protected void setupLayoutParams(double themePosX, double themePosY) {
        // Margin params carry the current mWidth and mHeight, so the size must be set before this
        // runs.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(mWidth, mHeight);

        // the component width and height need to be modified based on the parent layout
        // convert the x and y positions from percentage to actual pixel values
        int posX = (int)(mContainerWidth * themePosX);
        // Fractions become pixels by truncation: 0.1 and 0.25 in a 1080 × 1920 container give left
        // 108 and top 480.
        int posY = (int)(mContainerHeight * themePosY);

        layoutParams.setMargins(posX, posY, 0, 0);
        setLayoutParams(layoutParams);
    }

    @Override
    public void setTranslateClassOptions(boolean translate) {
        // Controls whether translateDataFormat shows data as given or translates it first.
        mTranslateClassOptions = translate;
    }

    /**
     * Translates data format. Will perform a translate request if mTranslateClassOptions is set.
     *
     * @param data The data to set.
     */
    protected void translateDataFormat(String data) {
        DebugLog.method(7, data);

        // Without translation the text is set at once on the calling thread.
        if (!mTranslateClassOptions) {
            setText(data);
        } else {
            if (mTranslateTask != null) {
                // Cancelling stops the old task's onPostExecute, so a late result cannot overwrite
                // newer text.
                mTranslateTask.cancel(true);
            }

            // will translate data and then set text
            mTranslateTask = new TranslateClassificationTask();
            // A new task is created each time because an AsyncTask instance can be executed only
            // once.
            mTranslateTask.execute(data);
        }
    }

    @Override
    public String getModuleLink() {
        // No code in this class assigns it, so it is null unless a subclass sets it.
        return mModuleLink;
    }

    /**
     * Views that are not TextViews are left unchanged; the two flags pick one of four styles.
     */
    protected void setTypeFace(View view) {
        if (view instanceof TextView) {
            TextView textView = ((TextView)view);

            if (mTextBold && mTextItalic) {
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC), Typeface.BOLD_ITALIC);
            } else if (mTextBold) {
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
            } else if (mTextItalic) {
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
            } else {
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.NORMAL);
            }
        }
    }

    @Override
    public void setActionTriggers(ConfigRESTActionTriggers actionTriggers) {
        // Only stores the triggers for later retrieval.
        mActionTriggers = actionTriggers;
    }

    @Override
    public ConfigRESTActionTriggers getActionTriggers() {
        return mActionTriggers;
    }

    @Override
    public String getJumioFieldKey() {
        // Null until setData receives ConfigJsonBaseData.
        return mJumioFieldKey;
    }

    @Override
    public String toString() {
        // Lists a subset of fields; the field key, mappings and default value are left out.
        return "ViewComponent{" +
                "mDataType='" + mDataType + '\'' +
                ", mMboid='" + mMboid + '\'' +
                ", mHasWebControls=" + mHasWebControls +
                ", mMetaData=" + mMetaData +
                ", mTextAlignment=" + mTextAlignment +
                ", mTextBold=" + mTextBold +
                ", mTextItalic=" + mTextItalic +
                ", mTextSize=" + mTextSize +
                ", mTextColor=" + mTextColor +
                ", mContainerHeight=" + mContainerHeight +
                ", mContainerWidth=" + mContainerWidth +
                ", mHeight=" + mHeight +
                ", mWidth=" + mWidth +
                ", mPositionY=" + mPositionY +
                ", mPositionX=" + mPositionX +
                ", mImageBackgroundSelectedUrl='" + mImageBackgroundSelectedUrl + '\'' +
                ", mImageBackgroundUrl='" + mImageBackgroundUrl + '\'' +
                ", mVerticalPadding=" + mVerticalPadding +
                ", mHorizontalPadding=" + mHorizontalPadding +
                ", mCornerRadius=" + mCornerRadius +
                ", mBackgroundColorSelected=" + mBackgroundColorSelected +
                ", mBackgroundColor=" + mBackgroundColor +
                ", mModuleLink='" + mModuleLink + '\'' +
                ", mRequired=" + mRequired +
                ", mContentValue='" + mContentValue + '\'' +
                ", mColumnName='" + mColumnName + '\'' +
                ", mContext=" + mContext +
                '}';
    }

    /**
     * If a component has any wrapped methods that would be set up in the updateComponentData,
     * return true. Otherwise false.
     *
     * @return True if the component needs its data cleared, otherwise false.
     */
    protected boolean needsClear() {
        // True when either mapping is non-empty, for example mapping "" with a non-empty REST
        // mapping.
        return !TextUtils.isEmpty(mMapping) || !TextUtils.isEmpty(mRestMapping);
    }

    // Private AsyncTask responsible for translating data/text in background thread.
    private class TranslateClassificationTask extends AsyncTask<String, Void, String> {
        /**
         * Runs on a worker thread and translates only the first string passed to execute.
         */
        @Override
        protected String doInBackground(String... param) {
            if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "doInBackground()", param, "---"); }
            // mMboid and the column name are read from the worker thread at the moment the task
            // runs.
            return ComponentUtilities.translateClassifications(mContext, mMboid, param[0], getColumnName());
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so setText can update views directly.
            setText(result);
        }
    }
}
