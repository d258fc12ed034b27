package com.lormeno.mobileapp.modules.lists;

import android.content.ContentValues;

import com.lormeno.mobileapp.ui.canvas.ViewConstants;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to parse all or some of the pieces of a ListContent Json object.
 *
 */
public class ListContentParser {

  public interface Value {
    public String getValue();
  }

  public enum CanvasType {
    ClassesMenu,
    ItemList,
    Header,
    Footer,
    body;
  }

  /**
   * SQLite storage classes.
   */
  public enum SQLiteDataType {
    TEXT,
    BLOB,
    DATETIME,
    INTEGER,
    NUMERIC
  }

  public enum SourceType {

    rssfeed,
    youtube,
    twitter,
    twitterhashtag,
    facebook,
    xml,
    csv,
    custom,
    classlist,
    eugl,
    photogallery,
    locations
  }

  public enum PlatformType implements Value {

    rssfeed("rssfeed"),
    locations("locations"),
    youtube("youtube"),
    twitter("twitter"),
    twitterhashtag("twitterhashtag"),
    facebook("facebook"),
    xml("xml"),
    csv("csv"),
    custom("custom"),
    classlist("classlist"),
    eugl("eugl"),
    /**
     * The only constant whose value differs from its name; lookups must use the camel-case form.
     */
    photogallery("photoGallery");

    private String value;

    private PlatformType(String value) {
      this.value = value;
    }

    @Override
    public String getValue() {
      return value;
    }

    /**
     * Keyed by the string value, not the constant name, so get("photoGallery") finds photogallery
     * while get("photogallery") returns null.
     */
    private static final Map<String, PlatformType> lookup = new HashMap<String, PlatformType>();

    static {
      for (PlatformType type : EnumSet.allOf(PlatformType.class))
        lookup.put(type.getValue(), type);
    }

    /**
     * Returns null for any unknown or null key rather than throwing.
     */
    public static PlatformType get(String keyName) {
      return lookup.get(keyName);
    }
  }

  /**
   * Appended to a multi-device button's code, so a code "share" becomes "shareandroid".
   */
  private static final String MULTIDEVICE = "android";

  /**
   * The name differs per parser instance because it uses the identity hash code; Math.abs keeps a
   * minus sign out of the table name, except for Integer.MIN_VALUE, whose absolute value stays
   * negative.
   */
  public final String LISTCONTENT_ITEM_TABLE = "ListItems_" + Math.abs(hashCode());

  /**
   * Converts classification JSONObjects into content values.
   * @param aClassJA classification JSONArray
   * @return list of classification content values
   * <p>
   * @throws JSONException
   */
  public static List<ContentValues> getClassificationsList(JSONArray aClassJA) throws JSONException {
    ContentValues contentValues;
    int tableCount = aClassJA.length();
    List<ContentValues> classList = new ArrayList<ContentValues>(tableCount);
    for (int j = 0; j < tableCount; j++) {
      contentValues = new ContentValues();
      JSONObject classificationObject = aClassJA.getJSONObject(j);

      contentValues.put(ListModuleConst.COL_CLASSIFICATION_ID, classificationObject.getString(ListModuleConst.COL_ID));
      contentValues.put(ListModuleConst.COL_PARENT_ID, classificationObject.getString(ListModuleConst.COL_PARENT_ID));
      contentValues.put(ListModuleConst.COL_NUMERIC_CODE, classificationObject.getString(ListModuleConst.COL_NUMERIC_CODE));
      contentValues.put(ListModuleConst.COL_LIST_PRIORITY, classificationObject.getInt(ListModuleConst.COL_LIST_PRIORITY));
      contentValues.put(ListModuleConst.COL_CLASSIFICATION, classificationObject.getString("name"));
      classList.add(contentValues);
    }
    return classList;
  }

  /**
   * Create a list of classification to item ID mappings.
   *
   */
  public static List<ContentValues> getCTIList(JSONArray ctiJA, int mboId) throws JSONException {
    ContentValues contentValues;
    int count = ctiJA.length();
    List<ContentValues> classList = new ArrayList<ContentValues>(count);
    for (int j = 0; j < count; j++) {
      contentValues = new ContentValues();
      JSONObject object = ctiJA.getJSONObject(j);
      contentValues.put(ListModuleConst.COL_MBO_ID, mboId);
      contentValues.put(ListModuleConst.COL_ITEM_ID, object.getString("itemId"));
      contentValues.put(ListModuleConst.COL_CLASSIFICATION_ID, object.getString("classificationId"));
      classList.add(contentValues);
    }
    return classList;
  }

  public static List<ContentValues> getXPathToColumnMap(JSONArray fieldsArray) throws JSONException {
    int len = fieldsArray.length();
    List<ContentValues> xPathToColumnMap = new ArrayList<ContentValues>(len);
    for (int k = 0; k < len; k++) {

      JSONObject fieldObject = fieldsArray.getJSONObject(k);

      ContentValues contentValue = new ContentValues();
      // Slashes become underscores, so an XPath code "item/title" maps to "item_title".
      contentValue.put("mapping", fieldObject.getString(ListModuleConst.COL_CODE).replace("/", "_"));
      contentValue.put(ListModuleConst.COL_COL_NAME, fieldObject.getString("col_name"));
      xPathToColumnMap.add(contentValue);
    }
    return xPathToColumnMap;
  }

  /**
   * Retrieves chunks of the views section from the ListContent Json object.
   * @param aListContentJO ListContent Json object
   * @return map of views
   * @throws JSONException
   */
  public static Map<ViewConstants.ViewType, JSONObject> getViewJsonObjects(JSONObject aListContentJO) throws JSONException {
    JSONObject views = aListContentJO.getJSONObject("views");
    // Unknown view names are logged and skipped, so the map can hold fewer entries than the views
    // object.
    Map<ViewConstants.ViewType, JSONObject> viewObjects = new HashMap<ViewConstants.ViewType, JSONObject>(views.length());
    @SuppressWarnings("unchecked")
    Iterator<String> iterator = views.keys();
    String viewTypeName;
    ViewConstants.ViewType viewType;
    JSONObject viewJO;
    while (iterator.hasNext()) {
      viewTypeName = iterator.next();
      viewJO = views.getJSONObject(viewTypeName);
      try {
        // valueOf is case-sensitive and throws IllegalArgumentException for names with no matching
        // ViewType.
        viewType = ViewConstants.ViewType.valueOf(viewTypeName);
        viewObjects.put(viewType, viewJO);
        DebugLog.v("Parsed JSON for view: " + viewTypeName);
      } catch (IllegalArgumentException e) {
        DebugLog.w("Can't find view with type " + viewTypeName);
      }
    }
    return viewObjects;
  }

  /**
   * Scans through views section of ListContent Json object, looking for Classes Menu.
   * @param aViewsJO views Json
   * @return view json if classes section exists in views subsection
   * @throws JSONException
   */
  public static JSONObject getClassesMenuJson(JSONObject aViewsJO) throws JSONException {
    JSONArray canvasesJA = aViewsJO.getJSONArray("canvases");
    JSONObject classesJO;
    String name;
    for (int i = 0, len = canvasesJA.length(); i < len; i++) {
      classesJO = canvasesJA.getJSONObject(i);
      // optString returns an empty string rather than null for a missing name, so such canvases
      // simply fail the match.
      name = classesJO.optString("name");
      if (name != null) {
        // Exact, case-sensitive match; the first matching canvas wins and null means none was
        // found.
        if (name.contentEquals("Classes Menu")) {
          return classesJO;
        }
      }
    }
    return null;
  }

  public static Map<ViewConstants.SharableType, String> getSharableFieldsMap(JSONObject sharableFieldsJO)
      throws JSONException {
    Map<ViewConstants.SharableType, String> sharableFieldsMap = new HashMap<ViewConstants.SharableType, String>(sharableFieldsJO.length());
    Iterator<?> iterator = sharableFieldsJO.keys();
    while (iterator.hasNext()) {
      String sharableType = (String) iterator.next();
      try {
        // Keys that are not SharableType names are logged and dropped rather than failing the
        // whole map.
        ViewConstants.SharableType key = ViewConstants.SharableType.valueOf(sharableType);
        sharableFieldsMap.put(key, sharableFieldsJO.getString(sharableType));
      } catch (IllegalArgumentException e) {
        DebugLog.ex(e);
      }
    }
    return sharableFieldsMap;
  }

  /**
   * Null, empty or unrecognised types all fall back to TEXT; only text_datetime yields DATETIME.
   */
  public static SQLiteDataType getSQLiteDataType(String dataType) {
    SQLiteDataType sqliteDataType;
    if (dataType == null || dataType.length() == 0) {
      return SQLiteDataType.TEXT;
    } else {
      try {
        ViewConstants.FieldType fieldType = ViewConstants.FieldType.valueOf(dataType);
        switch (fieldType) {
          case text_datetime:
            sqliteDataType = SQLiteDataType.DATETIME;
            break;
          case text_label:
          case url_web:
          case url_audio:
          case url_video:
          case text_address:
          case text_phone:
          case text_email:
          case text_memo:
          case text_html:
          case img_icon:
          case img_thumbnail:
          case img_full:
          // The listed cases share the default branch, so adding a FieldType without a case still
          // stores it as TEXT.
          default:
            sqliteDataType = SQLiteDataType.TEXT;
            break;
        }
        return sqliteDataType;
      } catch (IllegalArgumentException e) {
        return SQLiteDataType.TEXT;
      }
    }
  }

  /**
   * Extract keywords from JSON objects into a list of text to later insert into a keyword table.
   */
  public static List<ContentValues> getKeywords(JSONArray keywordsArray) throws JSONException {
    // A null array yields null, not an empty list, so callers must check for null.
    List<ContentValues> keywordCVs = null;
    if (keywordsArray != null) {
      int count = keywordsArray.length();
      keywordCVs = new ArrayList<ContentValues>(count);
      for (int i = 0; i < count; i++) {
        ContentValues values = new ContentValues();
        values.put(ListModuleConst.COL_KEYWORD, keywordsArray.getString(i));
        keywordCVs.add(values);
      }
    }
    return keywordCVs;
  }

  /**
   * Extract classifications from JSON objects into a list of text to later insert into a classifications table.
   */
  public static List<ContentValues> getClassifications(JSONArray classiArray) throws JSONException {
    // Same as keywords: a null input array returns null rather than an empty list.
    List<ContentValues> classiCVs = null;
    if (classiArray != null) {
      int count = classiArray.length();
      classiCVs = new ArrayList<ContentValues>(count);
      for (int i = 0; i < count; i++) {
        ContentValues values = new ContentValues();
        values.put(ListModuleConst.COL_CLASSIFICATION, classiArray.getString(i));
        classiCVs.add(values);
      }
    }
    return classiCVs;
  }

  /**
   * Map namespaces from JSON object to content values for insertion into a namespace table.
   */
  public static List<ContentValues> getNamespaces(JSONArray nsArray) throws JSONException {
    // A null input returns null; each element must have both prefix and uri or a JSONException
    // stops the whole parse.
    List<ContentValues> nsCVs = null;
    if (nsArray != null) {
      int count = nsArray.length();
      JSONObject nsObject;
      nsCVs = new ArrayList<ContentValues>(count);
      for (int i = 0; i < count; i++) {
        nsObject = nsArray.getJSONObject(i);
        ContentValues values = new ContentValues();
        values.put(ListModuleConst.COL_PREFIX, nsObject.getString(ListModuleConst.COL_PREFIX));
        values.put(ListModuleConst.COL_URI, nsObject.getString(ListModuleConst.COL_URI));
        nsCVs.add(values);
      }
    }
    return nsCVs;
  }

  /**
   * Creates a map of column names to field codes, so callers don't have to inspect the JSON object.
   */
  public static Map<String, String> getMappings(JSONArray filedsArray) throws JSONException {
    JSONObject fieldObject;
    // Keyed by column name, so a duplicate col_name keeps only the last field's code.
    Map<String, String> xPathToColumnMap = new HashMap<String, String>(filedsArray.length());
    for (int k = 0, len = filedsArray.length(); k < len; k++) {
      fieldObject = filedsArray.getJSONObject(k);
      xPathToColumnMap.put(fieldObject.getString("col_name"), fieldObject.getString(ListModuleConst.COL_CODE));
    }
    return xPathToColumnMap;
  }

  /**
   * @return true if this is a multi device buttons.
   */
  public static boolean isBtnMultidevice(String datatype) {
    try {
      // valueOf throws NullPointerException for a null datatype, which this catch does not handle.
      ViewConstants.FieldType fieldType = ViewConstants.FieldType.valueOf(datatype);
      return fieldType == ViewConstants.FieldType.btn_multidevice;
    } catch (IllegalArgumentException e) {
      DebugLog.w("Error determining multi device status");
      return false;
    }
  }

  /**
   * Create a list of column metadata so that we can create a new table that will have columns for every field
   * defined in ListContent JSON. Multi device buttons get the device suffix appended to their code.
   */
  public static List<ContentValues> getFieldMetadata(JSONArray filedsArray, JSONObject metadataJSONObject)
      throws JSONException {
    JSONObject fieldObject;
    int len = filedsArray.length();
    List<ContentValues> fieldMetadata = new ArrayList<ContentValues>(len);
    for (int i = 0; i < len; i++) {
      fieldObject = filedsArray.getJSONObject(i);
      String code = fieldObject.getString(ListModuleConst.COL_CODE);

      ContentValues contentValue = new ContentValues();
      contentValue.put(ListModuleConst.COL_ID, fieldObject.getString("col_name"));
      // A field without a datatype is still kept, as TEXT with its code unchanged.
      try {
        String datatype = fieldObject.getString(ListModuleConst.COL_DATATYPE);
        //Append the device suffix in case of multi device
        if (isBtnMultidevice(datatype)) {
          code += MULTIDEVICE;
        }
        contentValue.put(ListModuleConst.COL_DATATYPE, getSQLiteDataType(datatype).name());
      } catch (JSONException e) {
        contentValue.put(ListModuleConst.COL_DATATYPE, SQLiteDataType.TEXT.name());
      }
      // Put after the try so the code is stored with or without the suffix.
      contentValue.put(ListModuleConst.COL_CODE, code);
      fieldMetadata.add(contentValue);
    }
    return fieldMetadata;
  }

  /**
   * Generates a table creation statement for the downloaded list content. Amongst other info, this adds a column for every field defined in the
   * downloaded list content. Note: this is a generic table that stores the list content that has downloaded. Essentially a scratch pad.
   *
   * @throws org.json.JSONException
   */
  public static String getListItemTableSchema(String listItemTable, JSONArray fieldsArray) throws JSONException {
    JSONObject fieldObject;
    StringBuilder contentTableSchema = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
    contentTableSchema.append(listItemTable);
    contentTableSchema.append(" (");
    contentTableSchema.append(ListModuleConst.COL_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
    contentTableSchema.append(ListModuleConst.COL_GUID).append(" TEXT, ");
    contentTableSchema.append(ListModuleConst.COL_CLASSIFICATION).append(" TEXT, ");
    contentTableSchema.append(ListModuleConst.COL_KEYWORD).append(" TEXT, ");
    contentTableSchema.append(ListModuleConst.COL_CREATED_DATE).append(" NUMERIC, ");

    int len = fieldsArray.length();
    for (int k = 0; k < len; k++) {
      fieldObject = fieldsArray.getJSONObject(k);
      // name() never returns null, so every field always gets a column; the check below never
      // skips one.
      String dataType = getSQLiteDataType(fieldObject.optString("datatype")).name();
      if (dataType != null) {
        // Column names come from the downloaded JSON, so they are quoted to allow spaces, keywords
        // or quotes in them.
        contentTableSchema.append(quoteIdentifier(fieldObject.getString("col_name")));
        contentTableSchema.append(" ").append(dataType).append(", ");
      }
    }
    // isFavorite closes the list without a trailing comma, so it must stay the last column
    // appended.
    contentTableSchema.append(ListModuleConst.COL_FAVORITE).append(" NUMERIC").append(")");

    return contentTableSchema.toString();
  }

  private static String quoteIdentifier(String name) {
    // Doubles embedded quotes per SQL identifier rules, e.g. a"b becomes "a""b".
    return "\"" + name.replace("\"", "\"\"") + "\"";
  }

}
