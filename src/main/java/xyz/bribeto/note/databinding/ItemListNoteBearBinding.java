/*
 * Holds one root view, assigned in the private constructor, and returns it unchanged from getRoot
 * for ViewBinding callers.
 */
package xyz.bribeto.note.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemListNoteBearBinding implements ViewBinding {
  private final View rootView;

  private ItemListNoteBearBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
