// Stand-in for the Evernote SDK's login fragment: only its result callback interface is used.
package com.evernote.client.android.login;

public class EvernoteLoginFragment {

    /**
     * Told whether the login that EvernoteSession.authenticate started succeeded.
     */
    public interface ResultCallback {
        void onLoginFinished(boolean successful);
    }
}
