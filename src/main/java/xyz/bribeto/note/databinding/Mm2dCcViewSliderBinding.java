/*
 * Holds the root view of a slider layout and declares public fields for three color sliders, each
 * paired with a text label.
 */
package xyz.bribeto.note.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import net.mm2d.color.chooser.element.ColorSliderView;

public final class Mm2dCcViewSliderBinding implements ViewBinding {
  private final View rootView;

  private Mm2dCcViewSliderBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * These slider and label fields are not final, so code outside this class can assign them.
   */
  @NonNull
  public ColorSliderView firstSlider;

  @NonNull
  public TextView firstLabel;

  @NonNull
  public TextView secondLabel;

  @NonNull
  public ColorSliderView secondSlider;

  @NonNull
  public TextView thirdLabel;

  @NonNull
  public ColorSliderView thirdSlider;
}
