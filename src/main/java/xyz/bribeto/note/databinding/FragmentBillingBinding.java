/*
 * Binds a FrameLayout root and one LinearLayout child found by id. bind looks up the child and
 * throws, naming the id, if it is absent. The private constructor stores both references before
 * running a helper-driven state loop.
 */
package xyz.bribeto.note.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.efs.sdk.pa.a._u6e7u6e1u6e2u6df;

@SuppressWarnings("all")
public final class FragmentBillingBinding implements ViewBinding {
  @NonNull
  public final LinearLayout contentView;

  @NonNull
  private final FrameLayout rootView;

  private FragmentBillingBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout contentView) {
    this.rootView = rootView;
    this.contentView = contentView;
    // State loop driven by the helper's result for each state string.
    String state = "\u06e3\u06df\u06e7";
    // Here the default branch returns, so any helper code other than 56327, 1749790 and 1752518
    // ends the constructor; those three set a new state and loop again.
    while (true) {
      switch (_u6e7u6e1u6e2u6df._ۧۧ۟ۦ_3(state)) {
        case 56327:
          state = "\u06e5\u06e1\u06e2";
          continue;
        case 1749790:
          state = "\u06e0\u06e7";
          continue;
        case 1752518:
          state = "\u06e5\u06e1\u06e2";
          continue;
        default:
          return;
      }
    }
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBillingBinding bind(@NonNull View rootView) {
    // Leaving the block keeps the id of the missing view.
    int id;
    missingId: {
      id = 2131296425;
      LinearLayout contentView = rootView.findViewById(id);
      if (contentView == null) {
        break missingId;
      }

      // Casting rootView to FrameLayout throws ClassCastException when the root is some other
      // type.
      return new FragmentBillingBinding((FrameLayout) rootView, contentView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
