/*
 * Binds a FrameLayout root and its single RecyclerView child. bind finds the child by id or throws
 * a NullPointerException naming that id. The private constructor stores both references, then runs
 * a helper-driven state loop before returning.
 */
package xyz.bribeto.note.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.efs.sdk.pa.a._u6e7u6e1u6e2u6df;

@SuppressWarnings("all")
public final class FragmentEditFolderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentEditFolderBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    // State loop driven by the helper's result for each state string.
    String state = "\u06e2\u06e2\u06e4";
    // Only helper code 1749668 returns. Codes 1751776 and 1752673, and any other code, set a new
    // state and loop again, so construction waits on that one code.
    while (true) {
      switch (_u6e7u6e1u6e2u6df._ۧۧ۟ۦ_3(state)) {
        case 1749668:
          return;
        case 1751776:
          state = "\u06e0\u06e8\u06e1";
          continue;
        case 1752673:
          state = "\u06e4\u06e8\u06e4";
          continue;
        default:
          state = "\u06e0\u06e8\u06e1";
          continue;
      }
    }
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditFolderBinding bind(@NonNull View rootView) {
    // Leaving the block keeps the id of the missing view.
    int id;
    missingId: {
      id = 2131296896;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, which fails with ClassCastException for any other root
      // type.
      return new FragmentEditFolderBinding((FrameLayout) rootView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
