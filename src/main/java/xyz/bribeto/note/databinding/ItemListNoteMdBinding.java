/*
 * Keeps one root view fixed at construction and hands it back from getRoot, the only method it
 * offers callers.
 */
package xyz.bribeto.note.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemListNoteMdBinding implements ViewBinding {
  private final View rootView;

  private ItemListNoteMdBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
