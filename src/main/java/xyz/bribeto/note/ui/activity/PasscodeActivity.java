/*
 * Implements a lock screen that either sets a passcode or checks one, and also accepts a
 * fingerprint when one is enrolled and no passcode is being set. A passcode entered in the view is
 * stored as its MD5 hash and announced through a PasscodeEvent before the screen fades out.
 * Fingerprint scanning runs through FingerprintManagerCompat. A failed scan posts a delayed
 * message to FingerListenerHandler, which restarts the scan, and onDestroy cancels any scan still
 * running.
 */
package xyz.bribeto.note.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import java.lang.ref.WeakReference;

import xyz.bribeto.note.R;
import xyz.bribeto.note.annotation.ProguardKeep;
import xyz.bribeto.note.event.PasscodeEvent;
import xyz.bribeto.note.ui.widget.passcode.PasscodeView;
import xyz.bribeto.note.util.SpUtils;
import xyz.bribeto.note.util.StringUtils;
import xyz.bribeto.note.wrapper.EventBusWrapper;

public class PasscodeActivity extends BaseActivity {
    @ProguardKeep
    private static final String warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！";

    /**
     * lastPsd is handed to the passcode view only when non-empty; a null or empty value leaves the
     * view without one.
     */
    public static void start(Context context, String lastPsd) {
        Intent intent = new Intent(context, PasscodeActivity.class);
        intent.putExtra("extra_passcode", lastPsd);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_passcode;
    }

    private CancellationSignal cancellationSignal;
    private FingerListenerHandler fingerHandler;
    private FingerprintManagerCompat fingerprintManager;
    private AuthCallBack authCallback;

    /**
     * Uses the manager, signal, callback and handler fields, so onCreate creates all of them
     * before the first call; no crypto object and no flags are passed.
     */
    public void startFingerprintAuth() {
        fingerprintManager.authenticate(null, 0, cancellationSignal, authCallback, fingerHandler);
    }


    /**
     * The fade replaces the normal exit transition, and the screen shown beneath gets no enter
     * animation.
     */
    public void closeWithFade() {
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lets the layout draw under a transparent status bar on Lollipop and later.
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }

            PasscodeView passcodeView = findViewById(R.id.passcode_view);
            if (passcodeView != null) {
                String currentPsd = getIntent().getStringExtra("extra_passcode");
                if (!StringUtils.isEmpty(currentPsd)) {
                    passcodeView.setLastPsd(currentPsd);
                }
                passcodeView.setCallback(passcode -> {
                    // Only the hash is saved under lock_psd, while the event carries the plain
                    // passcode to its subscribers.
                    SpUtils.put("lock_psd", StringUtils.md5(passcode));
                    EventBusWrapper.post(new PasscodeEvent(true, passcode));
                    closeWithFade();
                });

                fingerprintManager = FingerprintManagerCompat.from(this);
                if (fingerprintManager.hasEnrolledFingerprints() && !passcodeView.isSettingPasscode()) {
                    passcodeView.enableFingerprint();

                    // These three objects must exist before startFingerprintAuth, which passes
                    // each of them to authenticate.
                    authCallback = new AuthCallBack();
                    fingerHandler = new FingerListenerHandler(PasscodeActivity.this);

                    cancellationSignal = new CancellationSignal();

                    startFingerprintAuth();
                } else {
                    passcodeView.disableFingerprint();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public class AuthCallBack extends FingerprintManagerCompat.AuthenticationCallback {

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            // A fingerprint success posts an empty passcode, so subscribers learn of the unlock
            // without receiving a code.
            EventBusWrapper.post(new PasscodeEvent(true, ""));

            closeWithFade();
        }


        // Retry authentication shortly after a failed attempt
        @Override
        public void onAuthenticationFailed() {
            // 1024 is the message code FingerListenerHandler checks for, and the 100 ms delay
            // spaces out the restart of the scan.
            fingerHandler.sendEmptyMessageDelayed(1024, 100);
        }

        @Override
        public void onAuthenticationError(int i, CharSequence charSequence) {

        }

        @Override
        public void onAuthenticationHelp(int i, CharSequence charSequence) {

        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a scan that would otherwise keep calling back into a destroyed
        // activity; the signal is null when fingerprint unlock was never started.
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
        }
        super.onDestroy();
    }


    public static class FingerListenerHandler extends Handler {

        /**
         * A weak reference lets the activity be collected while delayed messages are still queued.
         */
        WeakReference<Activity> activityRef;

        FingerListenerHandler(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Activity passcodeActivity = activityRef.get();
            // The instanceof check also fails once the reference has been cleared, so a message
            // arriving after collection is ignored.
            if (msg.what == 1024 && passcodeActivity instanceof PasscodeActivity) {
                ((PasscodeActivity)passcodeActivity).startFingerprintAuth();
            }
        }
    }

}
