/*
 * A Toast whose setText writes into a TextView found in the custom view that was set, instead of
 * the framework's own message view. setView must run before setText: setView finds the text view
 * and stores it, and setText only forwards to that stored view. The lookup checks the view itself
 * first, then a descendant with Android's message id, then the first TextView in a depth-first
 * walk.
 */
package xyz.bribeto.note.util.toast;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import xyz.bribeto.note.annotation.ProguardKeep;

public class BaseToast extends Toast {
    @ProguardKeep
    private static final String warning = "\u8b66\u544a\uff01\u6839\u636e\u7f51\u7edc\u5b89\u5168\u6cd5\uff0c\u7834\u89e3\u3001\u76d7\u7248\u3001\u7f16\u8bd1\u91cd\u6253\u5305\u5e94\u7528\u5c5e\u4e8e\u8fdd\u6cd5\u884c\u4e3a\uff0c\u5df2\u7ecf\u6709\u591a\u8d77\u76f8\u5173\u7684\u72af\u7f6a\u6848\u4f8b\uff0c\u5207\u52ff\u4ee5\u8eab\u72af\u9669\uff01\uff01\uff01";

    /**
     * Stays null until a call to setView succeeds.
     */
    private TextView messageView;

    public BaseToast(Application context) {
        super(context);
    }

    @Override
    public void setText(CharSequence s) {
        messageView.setText(s);
    }

    @Override
    public void setView(View view) {
        super.setView(view);
        // If the layout holds no TextView, this throws IllegalArgumentException after
        // super.setView has already run.
        messageView = findTextView(view);
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        } else if (view.findViewById(android.R.id.message) instanceof TextView) {
            return (TextView) view.findViewById(android.R.id.message);
        } else if (view instanceof ViewGroup) {
            TextView textView = findTextViewInGroup((ViewGroup) view);
            if (textView != null) {
                return textView;
            }
        }
        throw new IllegalArgumentException("The layout must contain a TextView");
    }

    private static TextView findTextViewInGroup(ViewGroup vg) {
        // Children are checked in index order, and a nested group is searched before later
        // siblings, so the first TextView in layout order wins.
        for (int i = 0; i < vg.getChildCount(); i++) {
            View view = vg.getChildAt(i);
            if (view instanceof TextView) {
                return (TextView) view;
            } else if (view instanceof ViewGroup) {
                TextView textView = findTextViewInGroup((ViewGroup) view);
                if (textView != null) {
                    return textView;
                }
            }
        }
        return null;
    }
}
