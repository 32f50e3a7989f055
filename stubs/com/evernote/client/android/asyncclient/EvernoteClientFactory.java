// Stand-in for the Evernote SDK's client factory: hands out the session's note store client.
package com.evernote.client.android.asyncclient;

public class EvernoteClientFactory {
    private final EvernoteNoteStoreClient noteStoreClient = new EvernoteNoteStoreClient();

    public EvernoteNoteStoreClient getNoteStoreClient() {
        return noteStoreClient;
    }
}
