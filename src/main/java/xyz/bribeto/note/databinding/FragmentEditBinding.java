/*
 * Holds just the root view and returns it from getRoot; the class has no child fields and no bind
 * method.
 */
package xyz.bribeto.note.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

@SuppressWarnings("all")
public final class FragmentEditBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private FragmentEditBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
