/*
 * Same swipe-back wiring as SwipeBackActivity, but on a PreferenceActivity base: the helper is
 * created and initialised in onCreate after super, attached in onPostCreate, and consulted by
 * findViewById when the normal lookup returns null.
 */
package xyz.bribeto.note.ui.widget.swipebacklayout.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

public class SwipeBackPreferenceActivity extends PreferenceActivity implements SwipeBackActivityBase {

  private SwipeBackActivityHelper swipeBackHelper;

  @Override
  public View findViewById(int id) {
    View v = super.findViewById(id);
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
