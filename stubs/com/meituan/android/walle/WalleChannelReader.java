// Stand-in for Walle's channel reader: this build writes no channel into its package.
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    /**
     * Returns null, the answer for a package that carries no channel.
     */
    public static String getChannel(Context context) {
        // Null even for a package that carries a channel, which Walle's reader would return.
        return null;
    }
}
