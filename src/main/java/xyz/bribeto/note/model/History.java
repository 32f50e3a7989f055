/*
 * A DBFlow model row. noteId links the snapshot to its note, detail holds the text, and createdAt
 * holds the time it was made.
 */
package xyz.bribeto.note.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * One stored snapshot of a note's detail. objectId is assigned by the database on insert.
 */
public class History extends BaseModel {

    public int objectId;

    public String noteId;

    public String detail;

    public long createdAt;
}
