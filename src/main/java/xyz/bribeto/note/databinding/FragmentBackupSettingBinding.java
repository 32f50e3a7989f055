/*
 * Gives typed fields for a LinearLayout root and fourteen child views: a title and subtitle, eight
 * buttons, a drag handle, a toggle group, a slider and a status text. bind looks each child up by
 * id in a fixed order and stops at the first one that is absent, throwing an exception that names
 * it. When every child is found, bind passes them to the private constructor. The constructor
 * stores every reference, then runs a state loop whose exit depends on codes from an external
 * helper. getRoot returns the same LinearLayout that containerLayout holds.
 */
package xyz.bribeto.note.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.efs.sdk.pa.a._u6e7u6e1u6e2u6df;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.slider.Slider;

import xyz.bribeto.note.ui.widget.DragHandleView;

@SuppressWarnings("all")
public final class FragmentBackupSettingBinding implements ViewBinding {
  @NonNull
  public final Button fifthButton;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button fourthButton;

  @NonNull
  public final Button seventhButton;

  @NonNull
  public final Button sixthButton;

  /**
   * Kept private and reached through getRoot; bind passes this same object again as
   * containerLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button thirdButton;

  @NonNull
  public final Button eighthButton;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final Slider slider;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final DragHandleView dragHandle;

  @NonNull
  public final MaterialButtonToggleGroup buttonGroup;

  /**
   * Not found by id: bind casts the root itself to fill this field, so it and getRoot give one
   * object.
   */
  @NonNull
  public final LinearLayout containerLayout;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  /**
   * bind is the only caller shown, and it calls this only after every lookup returned a view, so
   * no argument arrives null.
   */
  private FragmentBackupSettingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull Button firstButton,
      @NonNull Button secondButton, @NonNull Button thirdButton, @NonNull Button fourthButton,
      @NonNull Button fifthButton, @NonNull Button sixthButton, @NonNull Button seventhButton,
      @NonNull Button eighthButton, @NonNull DragHandleView dragHandle,
      @NonNull MaterialButtonToggleGroup buttonGroup, @NonNull LinearLayout containerLayout,
      @NonNull Slider slider, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.fifthButton = fifthButton;
    this.firstButton = firstButton;
    this.fourthButton = fourthButton;
    this.seventhButton = seventhButton;
    this.sixthButton = sixthButton;
    this.thirdButton = thirdButton;
    this.eighthButton = eighthButton;
    this.secondButton = secondButton;
    this.slider = slider;
    this.statusText = statusText;
    this.dragHandle = dragHandle;
    this.buttonGroup = buttonGroup;
    this.containerLayout = containerLayout;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    // State loop driven by the helper's result for each state string.
    String state = "\u06e3\u06e4\u06e5";
    // Each pass turns the current state string into an int through the helper. Codes 56355 and
    // 1746909, and any code not listed, pick a new state and loop again. Only 1750692 returns, so
    // the constructor finishes only once the helper yields that code.
    while (true) {
      switch (_u6e7u6e1u6e2u6df._ۧۧ۟ۦ_3(state)) {
        case 56355:
          state = "\u06df\u06e8\u06e1";
          continue;
        case 1746909:
          state = "\u06df\u06e6\u06e4";
          continue;
        case 1750692:
          return;
        default:
          state = "\u06df\u06e6\u06e4";
          continue;
      }
    }
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBackupSettingBinding bind(@NonNull View rootView) {
    // Leaving the block keeps the id of the first missing view.
    int id;
    missingId: {
      // Each lookup first writes its id into id, so a break leaves the id of the view that was
      // missing; if several are absent, the earliest in this order is the one reported.
      id = 2131296389;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131296390;
      TextView subtitleText = rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131296413;
      Button firstButton = rootView.findViewById(id);
      if (firstButton == null) {
        break missingId;
      }

      id = 2131296414;
      Button secondButton = rootView.findViewById(id);
      if (secondButton == null) {
        break missingId;
      }

      id = 2131296415;
      Button thirdButton = rootView.findViewById(id);
      if (thirdButton == null) {
        break missingId;
      }

      id = 2131296417;
      Button fourthButton = rootView.findViewById(id);
      if (fourthButton == null) {
        break missingId;
      }

      id = 2131296418;
      Button fifthButton = rootView.findViewById(id);
      if (fifthButton == null) {
        break missingId;
      }

      id = 2131296419;
      Button sixthButton = rootView.findViewById(id);
      if (sixthButton == null) {
        break missingId;
      }

      id = 2131296422;
      Button seventhButton = rootView.findViewById(id);
      if (seventhButton == null) {
        break missingId;
      }

      id = 2131296423;
      Button eighthButton = rootView.findViewById(id);
      if (eighthButton == null) {
        break missingId;
      }

      id = 2131296530;
      DragHandleView dragHandle = rootView.findViewById(id);
      if (dragHandle == null) {
        break missingId;
      }

      id = 2131296587;
      MaterialButtonToggleGroup buttonGroup = rootView.findViewById(id);
      if (buttonGroup == null) {
        break missingId;
      }

      // The root is cast rather than searched; a root that is not a LinearLayout throws
      // ClassCastException here, before the slider lookup runs.
      LinearLayout containerLayout = (LinearLayout) rootView;

      id = 2131296963;
      Slider slider = rootView.findViewById(id);
      if (slider == null) {
        break missingId;
      }

      id = 2131297097;
      TextView statusText = rootView.findViewById(id);
      if (statusText == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned non-null views.
      return new FragmentBackupSettingBinding((LinearLayout) rootView, titleText, subtitleText,
          firstButton, secondButton, thirdButton, fourthButton, fifthButton, sixthButton,
          seventhButton, eighthButton, dragHandle, buttonGroup, containerLayout, slider,
          statusText);
    }
    // Turns the id left by the break into its resource name, so the exception message says which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
