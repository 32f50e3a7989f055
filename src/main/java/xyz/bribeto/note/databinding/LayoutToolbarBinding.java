/*
 * Holds a single root view fixed by the private constructor and returns it unchanged from the
 * ViewBinding getRoot method.
 */
package xyz.bribeto.note.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LayoutToolbarBinding implements ViewBinding {
  private final View rootView;

  private LayoutToolbarBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
