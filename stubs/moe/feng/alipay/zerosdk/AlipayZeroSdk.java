// Stand-in for AlipayZeroSdk (billing): no Alipay client is installed here, so nothing can be paid.
package moe.feng.alipay.zerosdk;

import android.app.Activity;
import android.content.Context;

public class AlipayZeroSdk {

    /**
     * Always false: there is no Alipay client to pay with.
     */
    public static boolean hasInstalledAlipayClient(Context context) {
        // The real AlipayZeroSdk checks the installed packages for the Alipay client instead.
        return false;
    }

    /**
     * Opens nothing and returns false, as without an Alipay client.
     */
    public static boolean startAlipayClient(Activity activity, String payCode) {
        return false;
    }
}
