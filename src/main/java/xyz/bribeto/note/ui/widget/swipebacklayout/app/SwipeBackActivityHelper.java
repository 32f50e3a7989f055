/*
 * Shared swipe-back setup for activities: init makes the window background transparent, inflates
 * R.layout.swipeback_layout and finishes the activity after a full swipe, and attach then hands
 * the layout to the activity. init must run before attach, and before findViewById can return
 * anything, because swipeBackLayout stays null until then.
 */
package xyz.bribeto.note.ui.widget.swipebacklayout.app;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import xyz.bribeto.note.R;
import xyz.bribeto.note.ui.widget.swipebacklayout.SwipeBackLayout;
import xyz.bribeto.note.ui.widget.swipebacklayout.Utils;

public class SwipeBackActivityHelper {

  private Activity activity;
  private SwipeBackLayout swipeBackLayout;

  public SwipeBackActivityHelper(Activity activity) {
    this.activity = activity;
  }

  public View findViewById(int id) {
    if (swipeBackLayout != null) {
      return swipeBackLayout.findViewById(id);
    }
    return null;
  }

  public void init() {
    activity.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    activity.getWindow().getDecorView().setBackgroundDrawable(null);

    // Inflated with no parent view; it is placed only later, by attach.
    swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(activity).inflate(R.layout.swipeback_layout, null);
    swipeBackLayout.setSwipeListener(new SwipeBackLayout.SwipeListener() {

      @Override
      public void onScrolledFully(int state) {

        // Only a full swipe closes the activity; the other two callbacks are left empty.
        Utils.scrollToFinishActivity(activity);

      }

      @Override
      public void onEdgeTouched() {

      }

      @Override
      public void onScrollStateChanged(int state, float scrollPercent) {

      }

    });
  }

  public void attach() {
    swipeBackLayout.attachToActivity(activity);
  }


}
