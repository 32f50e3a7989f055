/*
 * Keeps only a root view for getRoot to return; there are no child-view fields and no bind method
 * here.
 */
package xyz.bribeto.note.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

@SuppressWarnings("all")
public final class FragmentEditCssBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private FragmentEditCssBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
