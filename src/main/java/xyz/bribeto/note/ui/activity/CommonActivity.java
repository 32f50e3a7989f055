/*
 * Hosts any fragment named by class in the launching intent. startFragment or
 * startFragmentWithBundle put the class name and an optional argument bundle into the intent.
 * onCreate reads them back, instantiates the fragment by reflection and places it in the
 * container. The activity also forwards Evernote login results to its fragments and closes on the
 * toolbar's home button.
 */
package xyz.bribeto.note.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.client.android.login.EvernoteLoginFragment;

import xyz.bribeto.note.R;
import xyz.bribeto.note.annotation.ProguardKeep;
import xyz.bribeto.note.util.ToastUtils;
import xyz.bribeto.note.util.VectorDrawableUtils;

public class CommonActivity extends BaseActivity implements EvernoteLoginFragment.ResultCallback {

    @ProguardKeep
    private static final String warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！";

    public static void startFragment(Context context, Class<?> clz) {
        startFragmentWithBundle(context, clz, null);
    }

    /**
     * The bundle may be null, in which case the fragment is created without arguments.
     */
    public static void startFragmentWithBundle(Context context, Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("fragment_name", clz.getName());
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    @Override
    public Drawable getNavigationIcon() {
        return VectorDrawableUtils.getBackArrowIcon(this);
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_common;
    }

    private boolean disableStartAnimation;

    /**
     * Skips the base enter animation when the launching intent set disable_start_animation to
     * true.
     */
    @Override
    public void playEnterAnimation() {
        if (!disableStartAnimation) {
            super.playEnterAnimation();
        }
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate so the flag is already set for any playEnterAnimation call
        // made from the base class during creation.
        disableStartAnimation = getIntent().getBooleanExtra("disable_start_animation", false);
        super.onCreate(savedInstanceState);
        try {
            String className = getIntent().getStringExtra("fragment_name");
            Bundle bundle = getIntent().getBundleExtra("bundle");

            // Without a class name there is nothing to host, so the user sees a short toast and
            // the activity closes.
            if (TextUtils.isEmpty(className)) {
                ToastUtils.showShort("error in fragment");
                finish();
                return;
            }

            // Fragment.instantiate creates the class through reflection; an unknown or
            // non-fragment class throws, and the catch below then closes the activity.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_fragment, Fragment.instantiate(this, className, bundle))
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * The Evernote SDK tells the login result to the activity; the hosted fragment takes it when it
     * implements the callback (SettingFragment).
     */
    @Override
    public void onLoginFinished(boolean successful) {
        // Every attached fragment that implements the callback receives the result; if none does,
        // the result is dropped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EvernoteLoginFragment.ResultCallback) {
                ((EvernoteLoginFragment.ResultCallback) fragment).onLoginFinished(successful);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity; returning false still lets the normal menu handling, such as
        // fragments, see the item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }
}
