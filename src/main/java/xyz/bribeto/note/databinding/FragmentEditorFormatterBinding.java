/*
 * Gives typed access to a root LinearLayout's views. bind searches the root for twelve
 * IconTextView children and one DragHandleView by resource id, then passes them with the root to
 * the private constructor, which stores each in a final field. getRoot returns the same root
 * object that bind received, and contentLayout refers to that object too. If any lookup returns
 * null, bind stops at that view and throws instead of building a partly filled binding, so a
 * returned binding has every public field set.
 */
package xyz.bribeto.note.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import xyz.bribeto.note.R;
import xyz.bribeto.note.ui.widget.DragHandleView;
import xyz.bribeto.note.ui.widget.IconTextView;

/**
 * Built only through bind; the fields are public and final, so callers read the views directly and
 * cannot replace them after binding.
 */
public final class FragmentEditorFormatterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IconTextView iconTextView1;

  @NonNull
  public final IconTextView iconTextView10;

  @NonNull
  public final IconTextView iconTextView11;

  @NonNull
  public final IconTextView iconTextView12;

  @NonNull
  public final IconTextView iconTextView2;

  @NonNull
  public final IconTextView iconTextView3;

  @NonNull
  public final IconTextView iconTextView4;

  @NonNull
  public final IconTextView iconTextView5;

  @NonNull
  public final IconTextView iconTextView6;

  @NonNull
  public final IconTextView iconTextView7;

  @NonNull
  public final IconTextView iconTextView8;

  @NonNull
  public final IconTextView iconTextView9;

  @NonNull
  public final DragHandleView dragHandleView;

  /**
   * Not looked up by id: bind sets it to the root view itself, so contentLayout and getRoot()
   * return the same LinearLayout.
   */
  @NonNull
  public final LinearLayout contentLayout;

  private FragmentEditorFormatterBinding(@NonNull LinearLayout rootView,
      @NonNull IconTextView iconTextView1, @NonNull IconTextView iconTextView10,
      @NonNull IconTextView iconTextView11, @NonNull IconTextView iconTextView12,
      @NonNull IconTextView iconTextView2, @NonNull IconTextView iconTextView3,
      @NonNull IconTextView iconTextView4, @NonNull IconTextView iconTextView5,
      @NonNull IconTextView iconTextView6, @NonNull IconTextView iconTextView7,
      @NonNull IconTextView iconTextView8, @NonNull IconTextView iconTextView9,
      @NonNull DragHandleView dragHandleView, @NonNull LinearLayout contentLayout) {
    this.rootView = rootView;
    this.iconTextView1 = iconTextView1;
    this.iconTextView10 = iconTextView10;
    this.iconTextView11 = iconTextView11;
    this.iconTextView12 = iconTextView12;
    this.iconTextView2 = iconTextView2;
    this.iconTextView3 = iconTextView3;
    this.iconTextView4 = iconTextView4;
    this.iconTextView5 = iconTextView5;
    this.iconTextView6 = iconTextView6;
    this.iconTextView7 = iconTextView7;
    this.iconTextView8 = iconTextView8;
    this.iconTextView9 = iconTextView9;
    this.dragHandleView = dragHandleView;
    this.contentLayout = contentLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Each findViewById searches rootView and its descendants, and each result is cast to the
   * field's type, so a view with the right id but another class raises ClassCastException rather
   * than the missing-view error below.
   */
  @NonNull
  public static FragmentEditorFormatterBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Ids are checked in the order 1, 10, 11, 12, then 2 through 9, then the drag handle; when
      // several are absent the error names the earliest in this order, so with iconTextView2 and
      // iconTextView11 both gone it reports iconTextView11.
      id = R.id.iconTextView1;
      IconTextView iconTextView1 = (IconTextView) rootView.findViewById(id);
      if (iconTextView1 == null) {
        break missingId;
      }

      id = R.id.iconTextView10;
      IconTextView iconTextView10 = (IconTextView) rootView.findViewById(id);
      if (iconTextView10 == null) {
        break missingId;
      }

      id = R.id.iconTextView11;
      IconTextView iconTextView11 = (IconTextView) rootView.findViewById(id);
      if (iconTextView11 == null) {
        break missingId;
      }

      id = R.id.iconTextView12;
      IconTextView iconTextView12 = (IconTextView) rootView.findViewById(id);
      if (iconTextView12 == null) {
        break missingId;
      }

      id = R.id.iconTextView2;
      IconTextView iconTextView2 = (IconTextView) rootView.findViewById(id);
      if (iconTextView2 == null) {
        break missingId;
      }

      id = R.id.iconTextView3;
      IconTextView iconTextView3 = (IconTextView) rootView.findViewById(id);
      if (iconTextView3 == null) {
        break missingId;
      }

      id = R.id.iconTextView4;
      IconTextView iconTextView4 = (IconTextView) rootView.findViewById(id);
      if (iconTextView4 == null) {
        break missingId;
      }

      id = R.id.iconTextView5;
      IconTextView iconTextView5 = (IconTextView) rootView.findViewById(id);
      if (iconTextView5 == null) {
        break missingId;
      }

      id = R.id.iconTextView6;
      IconTextView iconTextView6 = (IconTextView) rootView.findViewById(id);
      if (iconTextView6 == null) {
        break missingId;
      }

      id = R.id.iconTextView7;
      IconTextView iconTextView7 = (IconTextView) rootView.findViewById(id);
      if (iconTextView7 == null) {
        break missingId;
      }

      id = R.id.iconTextView8;
      IconTextView iconTextView8 = (IconTextView) rootView.findViewById(id);
      if (iconTextView8 == null) {
        break missingId;
      }

      id = R.id.iconTextView9;
      IconTextView iconTextView9 = (IconTextView) rootView.findViewById(id);
      if (iconTextView9 == null) {
        break missingId;
      }

      id = R.id.dragHandleView;
      DragHandleView dragHandleView = (DragHandleView) rootView.findViewById(id);
      if (dragHandleView == null) {
        break missingId;
      }

      // The root is reused as the content layout; this cast and the one below need the bound root
      // itself to be a LinearLayout, or ClassCastException is thrown after all thirteen lookups
      // have succeeded.
      LinearLayout contentLayout = (LinearLayout) rootView;

      return new FragmentEditorFormatterBinding((LinearLayout) rootView, iconTextView1,
          iconTextView10, iconTextView11, iconTextView12, iconTextView2, iconTextView3, iconTextView4,
          iconTextView5, iconTextView6, iconTextView7, iconTextView8, iconTextView9, dragHandleView,
          contentLayout);
    }
    // getResourceName gives the full name, such as xyz.bribeto.note:id/dragHandleView, so the
    // message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
