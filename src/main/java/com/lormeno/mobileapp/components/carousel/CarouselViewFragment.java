package com.lormeno.mobileapp.components.carousel;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.carousel.adapter.InfinitePagerAdapter;
import com.lormeno.mobileapp.components.carousel.view.CarouselPagerView;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.database.tables.SmartDbTableBase;
import com.lormeno.mobileapp.database.tables.USILDataTable;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Queries the module's stored content and shows it in an infinitely paging carousel. With no rows,
 * it swaps in the empty carousel view.
 */
public class CarouselViewFragment extends FragmentBase {

    // key/value constants
    private static final String KEY_MODULE_TYPE = "key_is_flex_module";
    private static final String KEY_IS_FLEX_MODULE = "key_module_type";
    public static final String KEY_WIDTH = "key_width";
    public static final String KEY_HEIGHT = "key_height";

    // view objects
    protected CarouselPagerView mCarouselPagerView;

    // private members
    private String mMboId;
    private String mModuleId;
    private String mModuleType;
    private boolean mIsFlexModule;
    protected InfinitePagerAdapter mInfinitePagerAdapter;
    private ArrayList<ContentValues> mContentValuesAL;
    private ConfigJsonDCMData mConfigJsonData;
    private double mWidth;
    private double mHeight;

    //////////////////////////////////////////////////////////////////////////////////////////
    // create a new instance of CarouselViewFragment passing the required values to it
    //
    // @param mboId - this modules guid
    // @param moduleId - the modules 'id' as it appears in the modules array in config.json
    // @param moduleType - the modules 'dataType' as it appears in the modules array in config.json
    // @param isFlexModule - are we creating with flex module (DCM) data/settings
    // @param width - the usable screen width in inches
    // @param height - the usable screen height in inches
    // @return the new instance of CarouselViewFragment
    //////////////////////////////////////////////////////////////////////////////////////////
    public static CarouselViewFragment newInstance(String mboId, String moduleId, String moduleType, boolean isFlexModule, double width, double height) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "newInstance()", mboId, isFlexModule, "---");
        CarouselViewFragment fragment = new CarouselViewFragment();
        Bundle args = new Bundle();
        args.putString(CarouselModule.KEY_MBOID, mboId);
        args.putString(CarouselModule.KEY_MODULE_ID, moduleId);
        args.putString(KEY_MODULE_TYPE, moduleType);
        args.putBoolean(KEY_IS_FLEX_MODULE, isFlexModule);
        args.putDouble(KEY_WIDTH, width);
        args.putDouble(KEY_HEIGHT, height);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // set reference to SmartModuleActivity
        mSmartActivity = (SmartModuleActivity) activity;
    }

    /**
     * standard onCreate method
     * @param savedInstanceState original bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // grab the fragments arguments
        Bundle bundle = getArguments();

        // read the arguments if we have any
        if (bundle != null) {
            // get and store the string values from the action bundle
            mMboId = bundle.getString(CarouselModule.KEY_MBOID);
            mModuleId = bundle.getString(CarouselModule.KEY_MODULE_ID);
            mModuleType = bundle.getString(KEY_MODULE_TYPE);

            // get and store the boolean values from the action bundle
            mIsFlexModule = bundle.getBoolean(KEY_IS_FLEX_MODULE);

            // get and store the double values from the action bundle
            mWidth = bundle.getDouble(KEY_WIDTH);
            mHeight = bundle.getDouble(KEY_HEIGHT);
        }

        // create the ConfigJsonDCMData from the configJson for this module
        JSONObject configJson = mModuleConfigJsonPrefs.getModuleConfigJsonObject(mMboId);
        // The config is read from prefs rather than passed in, so the module's config.json must
        // already be stored under mMboId.
        mConfigJsonData = new ConfigJsonDCMData(configJson, false);

        // debugging
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "onCreate()", mMboId, mIsFlexModule, mConfigJsonData, "---");

        // generate menu options table
        ModuleUtilities.generateClassOptionsDataTable(mSmartActivity, mConfigJsonData, mMboId);
    }

    /**
     * builds the carousel pager view
     * @param inflater - the LayoutInflater object
     * @param container - the container being used by the inflater
     * @param savedInstanceState - not used
     * @return the created view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // get the content values
        prepareContentValues();

        // get the view configData
        ConfigJsonGeneralViewData configData = mConfigJsonData.views.mCarouselViewConfigData;

        // instantiate the CarouselPagerView
        mCarouselPagerView = new CarouselPagerView(mSmartActivity, configData);

        // set layout params
        RelativeLayout.LayoutParams rParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        mCarouselPagerView.setLayoutParams(rParam);
        mCarouselPagerView.setBackgroundColor(0);

        // if we have the configData and the data then build the InfinitePagerAdapter
        if (mConfigJsonData != null && mContentValuesAL != null) {

            // build adapter and set to the CarouselPagerView
            mInfinitePagerAdapter = new InfinitePagerAdapter(
                    mConfigJsonData,
                    mContentValuesAL,
                    mModuleId,
                    mModuleType,
                    mMboId,
                    mSmartActivity,
                    mWidth,
                    mHeight,
                    mIsFlexModule);

            // set adapter
            mCarouselPagerView.setAdapter(mInfinitePagerAdapter);
        }

        return mCarouselPagerView;
    }

    /**
     * retrieve the content.xml data for this module
     */
    private void prepareContentValues() {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "prepareContentValues()", "---");
        DebugLog.d("prepareContentValues: moduleType=" + mModuleType);

        // build content values for user selected item lists
        if ("UserSelectedItemList".equals(mModuleType)) {
            prepareUSILContentValues();
        }
        // all other module builds content value in standard way
        else {
            mContentValuesAL = new ArrayList<ContentValues>();

            // build query and get the content values array list
            SmartDbTableBase dataTable;
            String fq;
            String orderBy = mConfigJsonData.generalData.mOrderBy;
            // With no carousel view config, mContentValuesAL stays as an empty list, and that
            // leads to the empty view below.
            if (mConfigJsonData.views.mCarouselViewConfigData != null) {
                // DCM
                if (mIsFlexModule) {
                    boolean hasMark = mConfigJsonData.dcmOptions.mHasMark == 1;
                    dataTable = new FlexModuleDataTable(mSmartActivity, mMboId);
                    // The flex query passes the mark and publishing flags and caps rows at the
                    // configured item count.
                    fq = FlexModuleDataTable.dcmFullQueryListDataTable(mSmartActivity, orderBy, dataTable.getTableName(), null, null, mMboId, null, hasMark, mConfigJsonData.views.mCarouselViewConfigData.mPublishingEnabled,
                            mConfigJsonData.views.mCarouselViewConfigData.base.mItemCount);
                }
                // Standard list
                else {
                    dataTable = new ListDataTable(mSmartActivity, mMboId);
                    fq = ListDataTable.fullQueryListDataTable(mSmartActivity, dataTable.getTableName(), null, null, null, orderBy, mConfigJsonData.views.mCarouselViewConfigData.base.mItemCount);
                }
                DebugLog.d("prepareContentValues: fullQuery=" + fq);

                mContentValuesAL = dataTable.rawQueryTable(fq);
            }
        }

        // if the content values are null then load the empty carousel view
        if (mContentValuesAL == null) {
            CarouselModule.loadEmptyCarouselView(
                    mSmartActivity,
                    mModuleId,
                    mMboId,
                    mWidth,
                    mHeight,
                    getId());
        }
        // if we have 0 records then load the empty carousel view
        else if (mContentValuesAL.size() <= 0) {
            CarouselModule.loadEmptyCarouselView(
                    mSmartActivity,
                    mModuleId,
                    mMboId,
                    mWidth,
                    mHeight,
                    getId());
        }
    }

    private void prepareUSILContentValues() {
        // With no carousel view config, show the empty view as the standard path does.
        if (mConfigJsonData.views.mCarouselViewConfigData == null) {
            mContentValuesAL = new ArrayList<ContentValues>();
            return;
        }

        // Select all records by default.
        String[] itemGuids = {"*"};

        ListDataTable dataTable = new ListDataTable(mSmartActivity, mMboId);
        USILDataTable usilDataTable = new USILDataTable(mSmartActivity, mMboId);
        ArrayList<ContentValues> usilContentValues = usilDataTable.getContentValues(null, null, null, null);

        // Get the number of records to display.
        int itemCount = mConfigJsonData.views.mCarouselViewConfigData.base.mItemCount;
        DebugLog.d("refreshListFragment: rowCount=" + itemCount);

        // Generate item guids
        if (usilContentValues != null && itemCount > 0) {

            // Don't process more items than exists in the app database.
            if (itemCount > usilContentValues.size()) {
                itemCount = usilContentValues.size();
                itemGuids = new String[itemCount];
            } else {
                itemGuids = new String[itemCount];
            }

            // Save guids into an array to be used later.
            for (int index = 0; index < itemGuids.length; index++) {
                itemGuids[index] = usilContentValues.get(index).getAsString("item_guid");
            }
        }

        // Generate selection.
        String selection = DatabaseUtilities.formQuerySelection("guid", itemGuids);
        DebugLog.d("table=" + dataTable.getTableName(), "selection=" + selection);

        // Load the selected list items.
        mContentValuesAL = dataTable.getContentValues(null, selection, itemGuids, null);
        DebugLog.d("mContentValuesAL=" + mContentValuesAL);
    }
}
