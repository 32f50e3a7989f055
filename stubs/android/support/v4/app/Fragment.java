// Stand-in for the support-library Fragment, so that Glide 3's with(...) overloads resolve.
package android.support.v4.app;

/**
 * Empty here, while the support library's Fragment has a lifecycle, arguments and getActivity.
 */
public class Fragment {
}
