/*
 * Wraps a single root view given to the private constructor and returns it through getRoot; it
 * exposes no child views.
 */
package xyz.bribeto.note.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentGetProBinding implements ViewBinding {
  private final View rootView;

  private FragmentGetProBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
