/*
 * Searches a view tree depth-first for the view whose id is R.id.action_cloud, starting at the
 * given toolbar, through one shared instance.
 */
package xyz.bribeto.note.util;

import android.view.View;
import android.view.ViewGroup;

import org.jetbrains.annotations.Nullable;

import xyz.bribeto.note.R;
import xyz.bribeto.note.annotation.ProguardKeep;

/**
 * Toolbar 工具类
 * Toolbar 操作工具类
 */
public final class ToolbarHelper {
    @ProguardKeep
    private static final String warning = "\u8b66\u544a\uff01\u6839\u636e\u7f51\u7edc\u5b89\u5168\u6cd5\uff0c\u7834\u89e3\u3001\u76d7\u7248\u3001\u7f16\u8bd1\u91cd\u6253\u5305\u5e94\u7528\u5c5e\u4e8e\u8fdd\u6cd5\u884c\u4e3a\uff0c\u5df2\u7ecf\u6709\u591a\u8d77\u76f8\u5173\u7684\u72af\u7f6a\u6848\u4f8b\uff0c\u5207\u52ff\u4ee5\u8eab\u72af\u9669\uff01\uff01\uff01";
    /**
     * This is the only instance, because the constructor is private.
     */
    public static final ToolbarHelper INSTANCE = new ToolbarHelper();

    private ToolbarHelper() {

    }

    /**
     * 从 Toolbar 里提取 actionCloudView
     *
     * @param toolbar Toolbar
     * @return actionCloudView
     */
    @Nullable
    public final View findActionCloudView(@Nullable View toolbar) {
        // A null root ends the search at once. So does a null child passed down by the loop, which
        // ends only that branch.
        if (toolbar == null) {
            return null;
        }
        // Any exception raised while walking the tree is printed and turns the result into null
        // instead of propagating.
        try {
            if (toolbar.getId() == R.id.action_cloud) {
                return toolbar;
            }
            // The first match in child order wins. A root that is not a ViewGroup and has another
            // id yields null.
            if (toolbar instanceof ViewGroup) {

                for (int i = 0, childCount = ((ViewGroup) toolbar).getChildCount(); i <= childCount; i++) {
                    View result = findActionCloudView(((ViewGroup) toolbar).getChildAt(i));

                    if (result != null) {
                        return result;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
