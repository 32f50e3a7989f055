/*
 * Keeps a single root view and gives it back through getRoot; there are no child fields and no
 * bind method.
 */
package xyz.bribeto.note.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

@SuppressWarnings("all")
public final class FragmentCloudBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private FragmentCloudBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
