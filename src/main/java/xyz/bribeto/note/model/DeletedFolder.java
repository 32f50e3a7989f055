/*
 * A DBFlow model row. The no-argument constructor lets DBFlow build rows when reading, and the
 * other one sets only folderId.
 */
package xyz.bribeto.note.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Records the id of a deleted folder. objectId is assigned by the database on insert.
 */
public class DeletedFolder extends BaseModel {

    public int objectId;

    public String folderId;

    public DeletedFolder() {
    }

    public DeletedFolder(String folderId) {
        this.folderId = folderId;
    }
}
