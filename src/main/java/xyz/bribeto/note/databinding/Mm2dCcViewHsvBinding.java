/*
 * Binds a layout holding a hue view and a saturation-value view. inflate attaches the layout to a
 * required parent and binds that parent as the root. bind resolves both children by ID and reports
 * the first one absent.
 */
package xyz.bribeto.note.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import net.mm2d.color.chooser.element.HueView;
import net.mm2d.color.chooser.element.SvView;

import xyz.bribeto.note.R;

public final class Mm2dCcViewHsvBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final HueView hueView;

  @NonNull
  public final SvView svView;

  private Mm2dCcViewHsvBinding(@NonNull View rootView, @NonNull HueView hueView,
      @NonNull SvView svView) {
    this.rootView = rootView;
    this.hueView = hueView;
    this.svView = svView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static Mm2dCcViewHsvBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaching to the non-null parent means the parent becomes the binding root.
    inflater.inflate(R.layout.mm2d_cc_view_hsv, parent);
    return bind(parent);
  }

  @NonNull
  public static Mm2dCcViewHsvBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves id set to the lookup that failed. hueView is checked first, then svView.
    missingId: {
      id = R.id.hueView;
      HueView hueView = rootView.findViewById(id);
      if (hueView == null) {
        break missingId;
      }

      id = R.id.svView;
      SvView svView = rootView.findViewById(id);
      if (svView == null) {
        break missingId;
      }

      return new Mm2dCcViewHsvBinding(rootView, hueView, svView);
    }
    // For a root lacking svView, id is R.id.svView and its resource name appears in the message.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
