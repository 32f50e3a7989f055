/*
 * Binds a backup-and-restore screen rooted at a FrameLayout to typed fields for a linear layout, a
 * RecyclerView and a SwipeRefreshLayout. bind resolves the three views by id and builds the object
 * only when all are present, otherwise throwing a NullPointerException that names the first
 * missing id.
 */
package xyz.bribeto.note.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import xyz.bribeto.note.R;

public final class FragmentBackupRecoverBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  private FragmentBackupRecoverBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBackupRecoverBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The contentLayout field is filled from the backup_layout id, not content_layout, so the
      // layout must define that id for binding to succeed.
      id = R.id.backup_layout;
      LinearLayout contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = rootView.findViewById(id);
      if (refreshLayout == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast fails after all lookups have passed.
      return new FragmentBackupRecoverBinding((FrameLayout) rootView, contentLayout, recyclerView,
          refreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
