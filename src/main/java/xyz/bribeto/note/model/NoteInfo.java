/*
 * A holder for the editor header's values, all set at once by the constructor. The fields are
 * public and not final, so callers may change them after construction.
 */
package xyz.bribeto.note.model;

/**
 * The editor's header item: update time, folder, character count and the markdown, lock and done
 * switches of the note.
 */
public class NoteInfo {
    public long update;
    public String folderId;
    public String folderName;
    public int contentLength;
    public boolean markdown;
    public boolean lock;
    public boolean done;

    /**
     * The arguments come in field order: update time, folder id and name, length, then the three
     * switches.
     */
    public NoteInfo(long update, String folderId, String folderName, int contentLength,
                    boolean markdown, boolean lock, boolean done) {
        this.update = update;
        this.folderId = folderId;
        this.folderName = folderName;
        this.contentLength = contentLength;
        this.markdown = markdown;
        this.lock = lock;
        this.done = done;
    }
}
