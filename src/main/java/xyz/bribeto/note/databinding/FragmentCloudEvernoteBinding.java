/*
 * Stores one root view and returns it from getRoot, with no child-view fields and no bind factory
 * in this class.
 */
package xyz.bribeto.note.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

@SuppressWarnings("all")
public final class FragmentCloudEvernoteBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private FragmentCloudEvernoteBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
