// Stand-in for the Evernote SDK's login screen: there is no Evernote account to reach here, so it signs
// the session in at once and finishes, and the screen that opened it resumes.
package com.evernote.client.android.login;

import android.app.Activity;
import android.os.Bundle;

import com.evernote.client.android.EvernoteSession;

public class EvernoteLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EvernoteSession.finishLogin();
        finish();
    }
}
