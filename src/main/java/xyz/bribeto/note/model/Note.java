/*
 * Holds one note as a DBFlow BaseModel, with plain public fields for content, folder placement,
 * flags and timestamps, plus the int codes NORMAL, NEW, UPDATE and DELETE.
 */
package xyz.bribeto.note.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

import org.jetbrains.annotations.NotNull;

import xyz.bribeto.note.util.MetaNote;

public class Note extends BaseModel {
    /**
     * Int codes from -1 to 2; status is also an int, but nothing in this class sets it.
     */
    public static final int NORMAL = -1;
    public static final int NEW = 0;
    public static final int UPDATE = 1;
    public static final int DELETE = 2;

    public String objectId;

    public long createdAt;

    public long updatedAt;

    public String title;

    public String summary;

    public String detail;

    public boolean markdown;

    public boolean hasImage;

    public String folderId;

    public String guid;

    public boolean favorite;

    public int positionInFolder;

    public boolean lock = false;

    public boolean done = false;

    public long pinedTime = 0;

    public String images;

    public int status;

    public boolean deleted;

    public CharSequence searchSummary;

    /**
     * Copies timestamps, title, flags, folder, position and images; objectId, summary, detail,
     * guid, status, deleted and searchSummary keep their current values.
     */
    public void copyFromMetaNote(@NotNull MetaNote metaNote) {
        updatedAt = metaNote.updatedAt;
        createdAt = metaNote.createdAt;
        markdown = metaNote.markdown;
        title = metaNote.title;
        hasImage = metaNote.hasImage;
        folderId = metaNote.folderId;
        favorite = metaNote.favorite;
        positionInFolder = metaNote.positionInFolder;
        lock = metaNote.lock;
        done = metaNote.done;
        pinedTime = metaNote.pinedTime;
        images = metaNote.images;
    }

    /**
     * Stamps updatedAt with the wall-clock time in milliseconds; nothing is saved here.
     */
    public void notifyUpdate() {
        updatedAt = System.currentTimeMillis();
    }
}
