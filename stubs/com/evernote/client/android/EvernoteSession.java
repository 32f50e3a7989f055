// Stand-in for the Evernote SDK's session: a sign-in through its login screen, and clients over a note store kept in memory.
package com.evernote.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evernote.client.android.asyncclient.EvernoteClientFactory;
import com.evernote.client.android.login.EvernoteLoginActivity;
import com.evernote.client.android.login.EvernoteLoginFragment;

public class EvernoteSession {

    public enum EvernoteService {
        SANDBOX,
        PRODUCTION
    }

    private final EvernoteClientFactory clientFactory = new EvernoteClientFactory();
    /**
     * Kept only in this object's memory, so a newly built session starts signed out; the SDK keeps
     * the sign-in in preferences across app restarts.
     */
    private boolean loggedIn;
    /** The session whose login screen is open, and the activity that asked for it. */
    private static EvernoteSession loggingIn;
    private static EvernoteLoginFragment.ResultCallback pendingCallback;

    private EvernoteSession() {
    }

    /**
     * Only one session is built, so it already is the one the app uses.
     */
    public EvernoteSession asSingleton() {
        return this;
    }

    public EvernoteClientFactory getEvernoteClientFactory() {
        return clientFactory;
    }

    /**
     * Opens the login screen (EvernoteLoginActivity), which signs in and finishes, so the caller
     * resumes; the activity is also told the result when it implements EvernoteLoginFragment.ResultCallback.
     */
    public void authenticate(Activity activity) {
        loggingIn = this;
        pendingCallback = activity instanceof EvernoteLoginFragment.ResultCallback
                ? (EvernoteLoginFragment.ResultCallback) activity : null;
        activity.startActivity(new Intent(activity, EvernoteLoginActivity.class));
    }

    /**
     * The login screen's end: the session that asked is signed in and its activity is told.
     */
    public static void finishLogin() {
        loggingIn.loggedIn = true;
        if (pendingCallback != null) {
            // The result is always true here; the SDK's login can also end in failure or
            // cancellation and then reports false.
            pendingCallback.onLoginFinished(true);
            pendingCallback = null;
        }
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Returns whether a login was ended.
     */
    public boolean logOut() {
        boolean wasLoggedIn = loggedIn;
        loggedIn = false;
        return wasLoggedIn;
    }

    /**
     * There is no server to pick and no Evernote app to sign in through here, so the settings only
     * keep the call chain.
     */
    public static class Builder {

        public Builder(Context context) {
        }

        public Builder setEvernoteService(EvernoteService evernoteService) {
            return this;
        }

        public Builder setSupportAppLinkedNotebooks(boolean supportAppLinkedNotebooks) {
            return this;
        }

        public Builder setForceAuthenticationInThirdPartyApp(boolean forceAuthenticationInThirdPartyApp) {
            return this;
        }

        public EvernoteSession build(String consumerKey, String consumerSecret) {
            return new EvernoteSession();
        }
    }
}
