/*
 * Binds a dialog layout made of a ControlView and a ViewPager2. inflate places the layout's views
 * directly into the given parent and binds the parent as the root. bind then looks up both
 * children by ID and throws on the first one missing.
 */
package xyz.bribeto.note.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import net.mm2d.color.chooser.ControlView;

import xyz.bribeto.note.R;

public final class Mm2dCcViewDialogBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ControlView controlView;

  @NonNull
  public final ViewPager2 pager;

  private Mm2dCcViewDialogBinding(@NonNull View rootView, @NonNull ControlView controlView,
      @NonNull ViewPager2 pager) {
    this.rootView = rootView;
    this.controlView = controlView;
    this.pager = pager;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static Mm2dCcViewDialogBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The parent is non-null here, so the views are attached to it, and the parent is what gets
    // bound.
    inflater.inflate(R.layout.mm2d_cc_view_dialog, parent);
    return bind(parent);
  }

  @NonNull
  public static Mm2dCcViewDialogBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the most recent lookup, so after a break it names the missing child. The
    // controlView lookup runs before the pager lookup.
    missingId: {
      id = R.id.controlView;
      ControlView controlView = rootView.findViewById(id);
      if (controlView == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = rootView.findViewById(id);
      if (pager == null) {
        break missingId;
      }

      return new Mm2dCcViewDialogBinding(rootView, controlView, pager);
    }
    // If controlView exists but pager does not, id is R.id.pager and the message reports that
    // name.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
