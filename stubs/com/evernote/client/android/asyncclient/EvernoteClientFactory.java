// Stand-in for the Evernote SDK's client factory: hands out the client of the account's note store.
package com.evernote.client.android.asyncclient;

public class EvernoteClientFactory {
    /** The account's note store is kept by the service, so every session reaches the same one. */
    private static final EvernoteNoteStoreClient noteStoreClient = new EvernoteNoteStoreClient();

    public EvernoteNoteStoreClient getNoteStoreClient() {
        return noteStoreClient;
    }
}
