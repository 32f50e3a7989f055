/*
 * Base activity that wraps its content in a swipe-back layout: onCreate builds and initialises a
 * SwipeBackActivityHelper, onPostCreate attaches it, and findViewById falls back to the helper's
 * layout.
 */
package xyz.bribeto.note.ui.widget.swipebacklayout.app;

import android.os.Bundle;
import android.view.View;

import xyz.bribeto.note.ui.activity.BaseActivity;

public abstract class SwipeBackActivity extends BaseActivity implements SwipeBackActivityBase {

  private SwipeBackActivityHelper swipeBackHelper;

  @Override
  public View findViewById(int id) {

    View v = super.findViewById(id);

    // Falls back only when the normal lookup misses; a lookup before onCreate has created the
    // helper simply returns null.
    if (v == null && swipeBackHelper != null) {
      return swipeBackHelper.findViewById(id);
    }

    return v;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    swipeBackHelper = new SwipeBackActivityHelper(this);
    swipeBackHelper.init();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    swipeBackHelper.attach();
  }
}
