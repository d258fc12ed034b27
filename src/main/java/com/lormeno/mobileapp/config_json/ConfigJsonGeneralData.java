/*
 * Copies the general settings of one configuration JSON object into typed public fields in a
 * single pass. The constructor looks up each value by a key from the nested name constants and
 * reads it with an org.json opt accessor, so a missing or wrongly typed value gives a default
 * instead of throwing. Numbers and flags get explicit fallbacks, and strings come back empty when
 * their key is absent. Once the constructor returns, the object is a plain snapshot of primitives
 * and Strings, so later changes to the JSONObject do not reach it.
 */
package com.lormeno.mobileapp.config_json;

import org.json.JSONObject;

/**
 * Callers read the public fields directly. The constructor assigns every field, so the
 * initializers below only give each field's type and starting value; they are not the values seen
 * after construction.
 */
public class ConfigJsonGeneralData {

    /**
     * Kept as an int and read with optInt, like mUploadDisabled, so the JSON must send a number or
     * numeric string; a JSON boolean here yields the fallback 0.
     */
    public int mApprovalRequired = 0;
    public long mBytesSent = 0; // bytesSent
    public long mCurrentAppletDate = 0; // currentAppletDate
    public boolean mCodeExists = false; // CodeExists
    /**
     * The String fields start as null, but the constructor reads them with optString without a
     * fallback, which returns an empty string for a missing key; after construction they are never
     * null.
     */
    public String mDSGuid = null; // dsguid
    /**
     * Read with an explicit fallback of 0, because optDouble without a fallback gives NaN for a
     * missing key.
     */
    public double mElapsed = 0;
    public String mFileSize = null; // fileSize
    public boolean mHasPageControl = false; // hasPageControls
    public long mLastConfigDate = 0; // LastConfigDate
    public long mLastContentUpdate = 0; // LastContentUpdate
    public long mLastSchemaUpdate = 0; // LastSchemaUpdate
    public long mLastStructureUpdate = 0; // LastStructureUpdate
    public boolean mLatitudeExists = false; // LatitudeExists
    public long mListId = 0; // listid
    public boolean mLongitudeExists = false; // LongitudeExists
    public String mOrderBy = null; // orderBy
    public boolean mPasswordExists = false; // PasswordExists
    public String mProximityXPath = null; // proximityXPath
    public String mRootNodeId = null; // rootNodeId
    public String mRootView = null; // rootView
    public int mRowCount = 0; // rowCount
    public int mRowID = 0; // rowID
    public String mSourceType = null; // SourceType
    public String mSourceZipURL = null; // sourceZipURL
    public double mSourceZipVersion = 0; // sourceZipVersion
    public boolean mSharing = true; // sharing
    /**
     * Breaks the m prefix pattern and has no initializer, so it starts at Java's default false
     * until the constructor sets it.
     */
    public boolean showMapFirst; // showMapFirst
    public String mSourceURL = null; // sourceURL
    public boolean mTokenExists = false; // TokenExists
    public int mUploadDisabled = 0; // uploadDisabled
    public String mUploadURL = null; // uploadURL
    public boolean mUseFoldersAsNav = false; // useFoldersAsNav
    public boolean mUsernameExists = false; // UsernameExists

    /**
     * selfJO must be non-null; every line dereferences it with no check. Each key is read on its
     * own, so the order of the statements does not matter. Example:
     * {"rowCount":"12","sharing":false} gives mRowCount 12, because optInt converts the numeric
     * string, and mSharing false, while every other field takes its fallback.
     */
    public ConfigJsonGeneralData(JSONObject selfJO) {
        mApprovalRequired = selfJO.optInt(ConfigJsonGeneralData.ConfigJsonGeneralNames.approvalRequired, 0);
        mBytesSent = selfJO.optLong(ConfigJsonGeneralData.ConfigJsonGeneralNames.bytesSent, 0);
        mCurrentAppletDate = selfJO.optLong(ConfigJsonGeneralData.ConfigJsonGeneralNames.currentAppletDate, 0);
        mCodeExists = selfJO.optBoolean(ConfigJsonGeneralData.ConfigJsonGeneralNames.CodeExists, false);
        mDSGuid = selfJO.optString(ConfigJsonGeneralData.ConfigJsonGeneralNames.dsguid);
        mElapsed = selfJO.optDouble(ConfigJsonGeneralData.ConfigJsonGeneralNames.elapsed, 0);
        mFileSize = selfJO.optString(ConfigJsonGeneralData.ConfigJsonGeneralNames.fileSize);
        // The constant is named hasPageControl, but its value is the plural key "hasPageControls",
        // which is what the JSON must contain.
        mHasPageControl = selfJO.optBoolean(ConfigJsonGeneralData.ConfigJsonGeneralNames.hasPageControl, false);
        mLastConfigDate = selfJO.optLong(ConfigJsonGeneralData.ConfigJsonGeneralNames.LastConfigDate, 0);
        mLastContentUpdate = selfJO.optLong(ConfigJsonGeneralData.ConfigJsonGeneralNames.LastContentUpdate, 0);
        mLastSchemaUpdate = selfJO.optLong(ConfigJsonGeneralData.ConfigJsonGeneralNames.LastSchemaUpdate, 0);
        mLastStructureUpdate = selfJO.optLong(ConfigJsonGeneralData.ConfigJsonGeneralNames.LastStructureUpdate, 0);
        mLatitudeExists = selfJO.optBoolean(ConfigJsonGeneralData.ConfigJsonGeneralNames.LatitudeExists, false);
        // The list id is read as a long, so a value such as 3000000000 fits here, while rowID and
        // rowCount are ints.
        mListId = selfJO.optLong(ConfigJsonGeneralData.ConfigJsonGeneralNames.listid, 0);
        mLongitudeExists = selfJO.optBoolean(ConfigJsonGeneralData.ConfigJsonGeneralNames.LongitudeExists, false);
        mOrderBy = selfJO.optString(ConfigJsonGeneralData.ConfigJsonGeneralNames.orderBy);
        mPasswordExists = selfJO.optBoolean(ConfigJsonGeneralData.ConfigJsonGeneralNames.PasswordExists, false);
        mProximityXPath = selfJO.optString(ConfigJsonGeneralData.ConfigJsonGeneralNames.proximityXPath);
        mRootNodeId = selfJO.optString(ConfigJsonGeneralData.ConfigJsonGeneralNames.rootNodeId);
        mRootView = selfJO.optString(ConfigJsonGeneralData.ConfigJsonGeneralNames.rootView);
        mRowCount = selfJO.optInt(ConfigJsonGeneralData.ConfigJsonGeneralNames.rowCount, 0);
        mRowID = selfJO.optInt(ConfigJsonGeneralData.ConfigJsonGeneralNames.rowID, 0);
        showMapFirst = selfJO.optBoolean(ConfigJsonGeneralData.ConfigJsonGeneralNames.showMapFirst, false);
        // This is the only flag whose fallback is true: an object without a "sharing" key, or with
        // a value optBoolean cannot read, leaves sharing on.
        mSharing = selfJO.optBoolean(ConfigJsonGeneralData.ConfigJsonGeneralNames.sharing, true);
        mSourceType = selfJO.optString(ConfigJsonGeneralData.ConfigJsonGeneralNames.SourceType);
        mSourceURL = selfJO.optString(ConfigJsonGeneralData.ConfigJsonGeneralNames.sourceURL);
        mSourceZipURL = selfJO.optString(ConfigJsonGeneralData.ConfigJsonGeneralNames.sourceZipURL);
        mSourceZipVersion = selfJO.optDouble(ConfigJsonGeneralData.ConfigJsonGeneralNames.sourceZipVersion, 0);
        mTokenExists = selfJO.optBoolean(ConfigJsonGeneralData.ConfigJsonGeneralNames.TokenExists, false);
        mUploadDisabled = selfJO.optInt(ConfigJsonGeneralData.ConfigJsonGeneralNames.uploadDisabled, 0);
        mUploadURL = selfJO.optString(ConfigJsonGeneralData.ConfigJsonGeneralNames.uploadURL);
        mUseFoldersAsNav = selfJO.optBoolean(ConfigJsonGeneralData.ConfigJsonGeneralNames.useFoldersAsNav, false);
        mUsernameExists = selfJO.optBoolean(ConfigJsonGeneralData.ConfigJsonGeneralNames.UsernameExists, false);
    }

    /**
     * Public key strings shared through this class. Lookups are case-sensitive and the mixed
     * casing is deliberate; "LastConfigDate" and "listid" must match the JSON exactly. Because the
     * opt accessors fall back silently, a changed value here makes the matching field quietly take
     * its default rather than fail.
     */
    public static final class ConfigJsonGeneralNames {
        public static final String LastConfigDate = "LastConfigDate";
        public static final String LastContentUpdate = "LastContentUpdate";
        public static final String LastSchemaUpdate = "LastSchemaUpdate";
        public static final String LastStructureUpdate = "LastStructureUpdate";
        public static final String SourceType = "SourceType";
        public static final String appBlockTarget = "appBlockTarget";
        public static final String approvalRequired = "approvalRequired";
        public static final String bytesSent = "bytesSent";
        public static final String classificationToItems = "classificationToItems";
        public static final String classifications = "classifications";
        public static final String content_classification = "content_classification";
        public static final String content_item_meta = "content_item_meta";
        public static final String currentAppletDate = "currentAppletDate";
        public static final String customAlert = "customAlert";
        public static final String data1 = "data1";
        public static final String devicelayout = "devicelayout";
        public static final String displayText = "displayText";
        public static final String dsguid = "dsguid";
        public static final String elapsed = "elapsed";
        public static final String fields = "fields";
        public static final String fileSize = "fileSize";
        public static final String hasPageControl = "hasPageControls";
        public static final String isRequired = "isRequired";
        public static final String listid = "listid";
        public static final String orderBy = "orderBy";
        public static final String proximityXPath = "proximityXPath";
        public static final String rootNodeId = "rootNodeId";
        public static final String rootView = "rootView";
        public static final String rowCount = "rowCount";
        public static final String rowID = "rowID";
        public static final String sharableFields = "sharableFields";
        public static final String sharing = "sharing";
        public static final String showMapFirst = "showMapFirst";
        public static final String sourceURL = "sourceURL";
        public static final String sourceZipURL = "sourceZipURL";
        public static final String sourceZipVersion = "sourceZipVersion";
        public static final String uploadDisabled = "uploadDisabled";
        public static final String uploadURL = "uploadURL";
        public static final String useFoldersAsNav = "useFoldersAsNav";
        public static final String views = "views";

        /**
         * The constructor reads these Exists flags with optBoolean, which accepts either a JSON
         * boolean or the strings "true" and "false".
         */
        public static final String CodeExists = "CodeExists";
        public static final String LatitudeExists = "LatitudeExists";
        public static final String LongitudeExists = "LongitudeExists";
        public static final String PasswordExists = "PasswordExists";
        public static final String TokenExists = "TokenExists";
        public static final String UsernameExists = "UsernameExists";
        public static final String classOptions = "classOptions";
        public static final String showClassesMenu = "showClassesMenu";
        public static final String transparent = "transparent";
    }
}
