/*
 * Wraps only a root view, returned unchanged by getRoot; no children are exposed and no bind
 * method creates instances.
 */
package xyz.bribeto.note.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

@SuppressWarnings("all")
public final class FragmentDialogStyleBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private FragmentDialogStyleBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
