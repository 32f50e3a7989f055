/*
 * Carries one Folder, fixed at construction and read back through getFolder.
 */
package xyz.bribeto.note.event;

import xyz.bribeto.note.model.Folder;

public class ChangeFolderEvent {

    private Folder folder;

    public ChangeFolderEvent(Folder folder) {
        this.folder = folder;
    }

    public Folder getFolder() {
        return folder;
    }
}
