/*
 * Builds, once at construction, a lookup from each list item's guid to the folders it is linked
 * to. Both classification tables are read whole and joined in memory. Only items of the given list
 * get an entry, and only links naming a known classification add a folder. For example, with items
 * A and B and links (A,f1), (A,f2) and (C,f1), A gets f1 and f2, B gets an empty entry and the C
 * link is dropped.
 */
package com.lormeno.mobileapp.components.folderData;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.database.tables.ClassificationToItemsTable;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.modules.lists.ListModuleConst;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The folders of every item of a list, read with one query per table, by item guid.
 */
public class ListViewFolderDataMap {

    private final Map<String, ItemViewFolderDataMap> mItemFolders = new HashMap<String, ItemViewFolderDataMap>();

    public ListViewFolderDataMap(Context context, String mboId, List<ContentValues> listItems) {
        // With no items the map stays empty, so every lookup returns null and neither table is
        // read.
        if (listItems == null || listItems.isEmpty()) {
            return;
        }
        List<ContentValues> classifications = new ClassificationsTable(context, mboId).getContentValues(null, null, null, null);
        List<ContentValues> links = new ClassificationToItemsTable(context, mboId).getContentValues(null, null, null, null);
        // If either read fails, no item gets an entry, so lookups return null rather than an empty
        // folder set.
        if (classifications == null || links == null) {
            return;
        }

        Map<String, FolderData> folders = new HashMap<String, FolderData>();
        for (ContentValues row : classifications) {
            FolderData folder = new FolderData(row);
            // Rows sharing an id leave only the last one.
            folders.put(folder.id, folder);
        }
        // Each item gets an empty entry before the links are scanned, so an item with no links
        // still yields a non-null, empty result.
        for (ContentValues item : listItems) {
            mItemFolders.put(item.getAsString(ListModuleConst.COL_GUID), new ItemViewFolderDataMap());
        }
        for (ContentValues link : links) {
            ItemViewFolderDataMap itemFolders = mItemFolders.get(link.getAsString(ClassificationToItemsTable.COL_ITEM_ID));
            FolderData folder = folders.get(link.getAsString(ClassificationToItemsTable.COL_CLASSIFICATION_ID));
            // Links to items outside this list or to unknown classifications are skipped.
            if (itemFolders != null && folder != null) {
                itemFolders.folderDataAL.add(folder);
            }
        }
    }

    /**
     * The folders of the item with this guid, or null when it is not in the list.
     */
    public ItemViewFolderDataMap getFolderData(String guid) {
        return mItemFolders.get(guid);
    }
}
