/*
 * Detects the soft keyboard opening or closing by watching the visible height of an activity's
 * window. On each global layout pass the visible frame height is compared with the last recorded
 * one, and changes larger than 200 pixels go to the callback as shown or hidden with the height
 * difference. listen is the entry point; the instance it creates stays reachable through the
 * layout listener registered on the decor view.
 */
package xyz.bribeto.note.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import xyz.bribeto.note.annotation.ProguardKeep;

public class SoftKeyBoardListener {
    @ProguardKeep
    private static final String warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！";
    //activity的根视图
    private View decorView;

    private OnSoftKeyBoardChangeListener changeListener;

    //视图变化前的高度
    int lastHeight;


    public static void listen(Activity activity, OnSoftKeyBoardChangeListener changeListener) {
        SoftKeyBoardListener listener = new SoftKeyBoardListener(activity);
        listener.setChangeListener(changeListener);
    }


    /**
     * The layout listener is registered here, before listen sets the callback, which is why each
     * pass checks the callback for null.
     */
    public SoftKeyBoardListener(Activity activity) {
        //获取activity的根视图
        decorView = activity.getWindow().getDecorView();
        //监听视图变化
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                //获取当前视图的可视区域
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                //获取当前视图可视区域高度
                int currentHeight = r.height();
                System.out.println("" + currentHeight);
                //如果是第一次加载视图，则先把高度赋值给lastHeight
                if (lastHeight == 0) {
                    lastHeight = currentHeight;
                    return;
                }
                //对比前后可视区域高度，相同直接返回
                if (lastHeight == currentHeight) {
                    return;
                }
                //前后可视区域高度差大于200，则判定为键盘弹起
                if ((lastHeight - currentHeight) > 200) {
                    if (changeListener != null) {
                        changeListener.onKeyboardShown(lastHeight - currentHeight);
                    }
                    lastHeight = currentHeight;
                }
                //前后可视区域高度差大于200，则判定为键盘收起
                else if ((currentHeight - lastHeight) > 200) {
                    if (changeListener != null) {
                        changeListener.onKeyboardHidden(currentHeight - lastHeight);
                    }
                    lastHeight = currentHeight;
                }
            }
        });

    }

    private void setChangeListener(OnSoftKeyBoardChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);
    }
}
