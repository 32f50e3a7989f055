/*
 * Binds a control layout that holds a preview, a text field, a color slider and a label. inflate
 * adds the layout's views straight into the given parent and then binds that parent, so the parent
 * itself becomes the root. bind looks up each child by ID and stops at the first one that is
 * absent.
 */
package xyz.bribeto.note.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import net.mm2d.color.chooser.element.ColorSliderView;
import net.mm2d.color.chooser.element.PreviewView;

import xyz.bribeto.note.R;

public final class Mm2dCcViewControlBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ColorSliderView colorSlider;

  @NonNull
  public final EditText editText;

  @NonNull
  public final TextView label;

  @NonNull
  public final PreviewView preview;

  private Mm2dCcViewControlBinding(@NonNull View rootView, @NonNull PreviewView preview,
      @NonNull EditText editText, @NonNull ColorSliderView colorSlider, @NonNull TextView label) {
    this.rootView = rootView;
    this.preview = preview;
    this.editText = editText;
    this.colorSlider = colorSlider;
    this.label = label;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static Mm2dCcViewControlBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Passing a non-null parent attaches the inflated views to it, which is why bind receives
    // parent instead of a separate inflated view.
    inflater.inflate(R.layout.mm2d_cc_view_control, parent);
    return bind(parent);
  }

  @NonNull
  public static Mm2dCcViewControlBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID just looked up, so a break leaves it naming the first missing view.
    // Lookups run in the order preview, editText, colorSlider, label.
    missingId: {
      id = R.id.preview;
      PreviewView preview = rootView.findViewById(id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.editText;
      EditText editText = rootView.findViewById(id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.colorSlider;
      ColorSliderView colorSlider = rootView.findViewById(id);
      if (colorSlider == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = rootView.findViewById(id);
      if (label == null) {
        break missingId;
      }

      return new Mm2dCcViewControlBinding(rootView, preview, editText, colorSlider, label);
    }
    // For example, if editText is not found, id is R.id.editText and the message carries that ID's
    // resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
