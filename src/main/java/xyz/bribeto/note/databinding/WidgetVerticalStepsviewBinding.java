/*
 * Holds one root view supplied to the private constructor and returns it from getRoot, without
 * exposing any child views here.
 */
package xyz.bribeto.note.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class WidgetVerticalStepsviewBinding implements ViewBinding {
  private final View rootView;

  private WidgetVerticalStepsviewBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
