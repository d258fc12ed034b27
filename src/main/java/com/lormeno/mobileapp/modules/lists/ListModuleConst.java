/*
 * Shared keys and codes for the list module; the column names double as JSON field keys that
 * ListContentParser reads and as ContentValues keys for the tables it fills, so changing a value
 * changes both the parsed input and the stored column.
 */
package com.lormeno.mobileapp.modules.lists;

/**
 * Constants for List Module
 *
 */
public class ListModuleConst {

  public static final String KEY_LIST_CONTENT_STATUS = "key_list_content_status";

  /**
   * An update error is -1, and 0 and 1 name the empty-list and single-record cases, so the three
   * codes never collide.
   */
  public static final int CONTENT_UPDATE_ERROR = -1;
  public static final int EMPTY_LIST = 0;
  public static final int SINGLE_RECORD = 1;

  // table column names
  public static final String COL_ID = "id";
  public static final String COL_GUID = "guid";
  public static final String COL_ITEM_ID = "itemId";
  public static final String COL_MBO_ID = "mboId";

  public static final String COL_ITEM_GUID = "item_guid";
  public static final String COL_NUMERIC_CODE = "numericCode";
  public static final String COL_PARENT_ID = "parentId";

  public static final String COL_LIST_PRIORITY = "listPriority";
  public static final String COL_CLASSIFICATION = "classification";
  public static final String COL_CLASSIFICATION_ID = "classificationId";

  public static final String COL_KEYWORD = "keyword";
  public static final String COL_CREATED_DATE = "createdDate";
  public static final String COL_FAVORITE = "isFavorite";

  /**
   * The JSON key for this is the literal "col_name", which differs from this stored name
   * "columnName".
   */
  public static final String COL_COL_NAME = "columnName";
  /**
   * The parser reads field codes under this key; getXPathToColumnMap turns each "/" into "_", and
   * getFieldMetadata appends the device suffix for multi-device buttons.
   */
  public static final String COL_CODE = "code";
  public static final String COL_PREFIX = "prefix";
  public static final String COL_URI = "uri";
  public static final String COL_DATATYPE = "datatype";

}
