package com.lormeno.mobileapp.components.folderData;

import android.content.ContentValues;

import com.lormeno.mobileapp.database.tables.ClassificationsTable;

/**
 * A classification (folder) an item belongs to: its parent and its icon, thumbnail and image.
 */
public class FolderData {
    /**
     * Column names of the icon, thumbnail and image in a classification row.
     */
    public static final String COL_CLASS_ICON = "classIcon";
    public static final String COL_CLASS_THUMB = "classThumb";
    public static final String COL_CLASS_IMAGE = "classImage";

    public final String id;
    public final String parentId;
    public final String classIcon;
    public final String classThumb;
    public final String classImage;

    /**
     * @param classification a row of the classifications table
     */
    public FolderData(ContentValues classification) {
        // A missing column leaves its field null.
        id = classification.getAsString(ClassificationsTable.COL_CLASSIFICATION_ID);
        parentId = classification.getAsString(ClassificationsTable.COL_PARENT_ID);
        classIcon = classification.getAsString(COL_CLASS_ICON);
        classThumb = classification.getAsString(COL_CLASS_THUMB);
        classImage = classification.getAsString(COL_CLASS_IMAGE);
    }
}
