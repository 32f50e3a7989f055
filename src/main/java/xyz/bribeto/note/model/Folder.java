/*
 * Holds one folder row as a DBFlow BaseModel, with factories for the all-folders and
 * deleted-folders entries that take their names from app string resources. Timestamps are plain
 * long fields, refreshed by refreshUpdatedAt or copied from a MetaFolder.
 */
package xyz.bribeto.note.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

import org.jetbrains.annotations.NotNull;

import xyz.bribeto.note.NoteApp;
import xyz.bribeto.note.R;
import xyz.bribeto.note.util.MetaFolder;

public class Folder extends BaseModel {
    public static final String DELETED_FOLDER_ID = "-1";
    public static final String GUIDE_FOLDER_ID = "guide_folder_0";
    public static final String ALL_FOLDER_ID = "";

    public String objectId;

    public long createdAt;

    public long updatedAt;

    public String name;

    public int position;

    /**
     * Not a column in Folder_Table, so saving or loading through that adapter neither writes nor
     * fills it.
     */
    public long noteCount;

    public static Folder newAllFolder() {
        Folder folder = new Folder();
        folder.name = NoteApp.Companion.getApp().getString(R.string.folder_all);
        folder.objectId = ALL_FOLDER_ID;
        return folder;
    }

    public static Folder newDeleteFolder() {
        Folder folder = new Folder();
        folder.name = NoteApp.Companion.getApp().getString(R.string.folder_deleted);
        folder.objectId = DELETED_FOLDER_ID;
        return folder;
    }

    public static Folder newFolder(String id, String name, int position) {
        Folder folder = new Folder();
        folder.position = position;
        folder.name = name;
        folder.objectId = id;
        return folder;
    }

    /**
     * Copies name, position and both timestamps; objectId and noteCount keep their current values.
     */
    public void copyFromMetaFolder(@NotNull MetaFolder metaFolder) {
        name = metaFolder.name;
        position = metaFolder.position;
        createdAt = metaFolder.createdAt;
        updatedAt = metaFolder.updatedAt;
    }

    public void refreshUpdatedAt() {
        updatedAt = System.currentTimeMillis();
    }
}
