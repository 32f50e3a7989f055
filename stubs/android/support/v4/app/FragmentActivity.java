// Stand-in for the support-library FragmentActivity, so that Glide 3's with(...) overloads resolve.
package android.support.v4.app;

import android.app.Activity;

/**
 * Adds nothing to Activity here, not even getSupportFragmentManager, which the support library's
 * class provides.
 */
public class FragmentActivity extends Activity {
}
