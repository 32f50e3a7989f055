/*
 * Gives typed access to a color chooser dialog layout whose root is a DialogView. Both inflate
 * overloads end in bind, which casts the root and wraps it, and the one-argument overload inflates
 * with no parent.
 */
package xyz.bribeto.note.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.mm2d.color.chooser.DialogView;

import xyz.bribeto.note.R;

public final class Mm2dCcDialogBinding implements ViewBinding {
  @NonNull
  private final DialogView rootView;

  private Mm2dCcDialogBinding(@NonNull DialogView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public DialogView getRoot() {
    return rootView;
  }

  @NonNull
  public static Mm2dCcDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Mm2dCcDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added by hand, so when attachToParent is true the
    // parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.mm2d_cc_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Mm2dCcDialogBinding bind(@NonNull View rootView) {
    // The annotation is not enforced at runtime, so a null root is rejected here with a named
    // exception.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type fails this cast with ClassCastException.
    return new Mm2dCcDialogBinding((DialogView) rootView);
  }
}
