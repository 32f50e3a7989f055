/*
 * Uses reflection to replace the Handler inside the Toast's private TN object with a wrapper. The
 * wrapper swallows a WindowManager.BadTokenException raised while a toast message is handled. If
 * the private fields mTN or mHandler cannot be found, read or written, the exception is ignored
 * and the toast keeps its original handler. Because the fields are read by name, a platform whose
 * Toast lacks them simply gets the unwrapped behaviour.
 */
package xyz.bribeto.note.util.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

import xyz.bribeto.note.annotation.ProguardKeep;

public class SafeToast extends BaseToast {
    @ProguardKeep
    private static final String warning = "\u8b66\u544a\uff01\u6839\u636e\u7f51\u7edc\u5b89\u5168\u6cd5\uff0c\u7834\u89e3\u3001\u76d7\u7248\u3001\u7f16\u8bd1\u91cd\u6253\u5305\u5e94\u7528\u5c5e\u4e8e\u8fdd\u6cd5\u884c\u4e3a\uff0c\u5df2\u7ecf\u6709\u591a\u8d77\u76f8\u5173\u7684\u72af\u7f6a\u6848\u4f8b\uff0c\u5207\u52ff\u4ee5\u8eab\u72af\u9669\uff01\uff01\uff01";

    public SafeToast(Application application) {
        super(application);
        try {
            Field mTNField = Toast.class.getDeclaredField("mTN");
            mTNField.setAccessible(true);
            Object mTN = mTNField.get(this);
            Field mHField = mTNField.getType().getDeclaredField("mHandler");
            mHField.setAccessible(true);
            Handler mHandler = (Handler) mHField.get(mTN);
            // The no-argument Handler constructor binds the wrapper to the looper of the thread
            // that builds the toast. Messages sent through the replaced field are delivered there.
            mHField.set(mTN, new SafeHandler(mHandler));
        } catch (Exception ignored) {
        }
    }

    private static final class SafeHandler extends Handler {
        private Handler originalHandler;

        private SafeHandler(Handler originalHandler) {
            this.originalHandler = originalHandler;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Any exception other than BadTokenException still propagates to the looper.
                originalHandler.handleMessage(msg);
            } catch (WindowManager.BadTokenException e) {
                // 忽略窗口 token 失效导致的异常
            }
        }
    }
}
