// Stand-in for the Evernote SDK's session: a plain sign-in, and clients over a note store kept in memory.
package com.evernote.client.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evernote.client.android.asyncclient.EvernoteClientFactory;
import com.evernote.client.android.login.EvernoteLoginFragment;

public class EvernoteSession {

    public enum EvernoteService {
        SANDBOX,
        PRODUCTION
    }

    private final EvernoteClientFactory clientFactory = new EvernoteClientFactory();
    private boolean loggedIn;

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
     * Logs in at once, then tells the result on the main thread to the activity, when it
     * implements EvernoteLoginFragment.ResultCallback.
     */
    public void authenticate(final Activity activity) {
        loggedIn = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof EvernoteLoginFragment.ResultCallback) {
                    ((EvernoteLoginFragment.ResultCallback) activity).onLoginFinished(true);
                }
            }
        });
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
