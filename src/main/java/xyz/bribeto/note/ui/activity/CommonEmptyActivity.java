/*
 * Provides a second generic fragment host, like CommonActivity but with its own layout and
 * container, no enter-animation switch and no login forwarding. It takes the fragment by class
 * name string, so callers may pass a name directly instead of a Class.
 */
package xyz.bribeto.note.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import xyz.bribeto.note.R;
import xyz.bribeto.note.annotation.ProguardKeep;
import xyz.bribeto.note.util.StringUtils;

public class CommonEmptyActivity extends BaseActivity {

    @ProguardKeep
    private static final String warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！";

    public static void startFragment(Context context, Class<?> clz) {
        startFragmentWithBundle(context, clz.getName(), null);
    }

    public static void startFragmentWithBundle(Context context, String className, Bundle bundle) {
        Intent intent = new Intent(context, CommonEmptyActivity.class);
        intent.putExtra("fragment_name", className);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_common_empty;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        String className = getIntent().getStringExtra("fragment_name");
        Bundle bundle = getIntent().getBundleExtra("bundle");

        // Without a class name there is nothing to show, so the activity closes without any
        // message.
        if (StringUtils.isEmpty(className)) {
            finish();
            return;
        }

        // The fragment replaces whatever R.id.container holds and receives the intent's bundle
        // (possibly null) as its arguments.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, Fragment.instantiate(this, className, bundle))
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, while false is still returned so other menu handling can
        // run.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }
}
