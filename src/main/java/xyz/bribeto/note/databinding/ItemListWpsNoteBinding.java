/*
 * Wraps one root view assigned in the private constructor and hands it back from getRoot for
 * ViewBinding users.
 */
package xyz.bribeto.note.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemListWpsNoteBinding implements ViewBinding {
  private final View rootView;

  private ItemListWpsNoteBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
