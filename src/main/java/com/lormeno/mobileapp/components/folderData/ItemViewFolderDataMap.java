package com.lormeno.mobileapp.components.folderData;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.database.tables.ClassificationToItemsTable;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.modules.lists.ListModuleConst;

import java.util.ArrayList;
import java.util.List;

/**
 * The folders (classifications) of one list item, so its folder image components can show the
 * image of the item's folder under the parent they map to.
 */
public class ItemViewFolderDataMap {

    /**
     * Stays empty when the item has no guid, no links, or no matching classification rows.
     */
    public final ArrayList<FolderData> folderDataAL = new ArrayList<FolderData>();

    /**
     * Package-private constructor for an empty map.
     */
    ItemViewFolderDataMap() {
    }

    /**
     * Looks up the classifications of the item whose row values are given.
     */
    public ItemViewFolderDataMap(Context context, String mboId, ContentValues itemValues) {
        String guid = itemValues == null ? null : itemValues.getAsString(ListModuleConst.COL_GUID);
        if (guid == null) {
            return;
        }
        // Item-to-classification links come first, then the rows of each linked classification.
        List<ContentValues> links = new ClassificationToItemsTable(context, mboId).getContentValues(
                new String[]{ClassificationToItemsTable.COL_CLASSIFICATION_ID}, ClassificationToItemsTable.COL_ITEM_ID + "=?", new String[]{guid}, null);
        if (links == null) {
            return;
        }
        ClassificationsTable classificationsTable = new ClassificationsTable(context, mboId);
        for (ContentValues link : links) {
            List<ContentValues> rows = classificationsTable.rawQueryClassification(
                    link.getAsString(ClassificationToItemsTable.COL_CLASSIFICATION_ID), false);
            if (rows != null) {
                for (ContentValues row : rows) {
                    // An item in several folders adds one entry per row, in link order, with no
                    // duplicates removed.
                    folderDataAL.add(new FolderData(row));
                }
            }
        }
    }
}
