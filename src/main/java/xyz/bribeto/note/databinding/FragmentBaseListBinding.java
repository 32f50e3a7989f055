/*
 * Holds only a root view and returns it from getRoot; it exposes no child views and has no bind
 * method to build it.
 */
package xyz.bribeto.note.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

@SuppressWarnings("all")
public final class FragmentBaseListBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private FragmentBaseListBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
