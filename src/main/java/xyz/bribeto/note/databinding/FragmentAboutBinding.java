/*
 * Wraps an inflated about-screen hierarchy whose root is a FrameLayout, holding typed references
 * to its content layout, button, toolbar and four text views. The static bind method looks up each
 * view by resource id under the given root, in a fixed order, and only then builds the object
 * through the private constructor, so every public field is non-null once an instance exists. The
 * first view that cannot be found stops binding with a NullPointerException naming that id.
 */
package xyz.bribeto.note.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

import xyz.bribeto.note.R;

public final class FragmentAboutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView versionText;

  @NonNull
  public final TextView summaryText;

  @NonNull
  public final TextView authorText;

  @NonNull
  public final TextView linkText;

  private FragmentAboutBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout contentLayout,
      @NonNull MaterialButton button, @NonNull Toolbar toolbar, @NonNull TextView versionText,
      @NonNull TextView summaryText, @NonNull TextView authorText, @NonNull TextView linkText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.button = button;
    this.toolbar = toolbar;
    this.versionText = versionText;
    this.summaryText = summaryText;
    this.authorText = authorText;
    this.linkText = linkText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutBinding bind(@NonNull View rootView) {
    // Holds the id being looked up at each step, so after an early break it names the view that
    // was missing rather than one already found.
    int id;
    // A failed lookup breaks out of this labeled block and falls through to the exception below;
    // reaching the return means all seven views resolved.
    missingId: {
      id = R.id.content_layout;
      LinearLayout contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.button;
      MaterialButton button = rootView.findViewById(id);
      if (button == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.version_text;
      TextView versionText = rootView.findViewById(id);
      if (versionText == null) {
        break missingId;
      }

      id = R.id.summary_text;
      TextView summaryText = rootView.findViewById(id);
      if (summaryText == null) {
        break missingId;
      }

      id = R.id.author_text;
      TextView authorText = rootView.findViewById(id);
      if (authorText == null) {
        break missingId;
      }

      id = R.id.link_text;
      TextView linkText = rootView.findViewById(id);
      if (linkText == null) {
        break missingId;
      }

      // The cast assumes the root passed in is a FrameLayout; any other root type fails here with
      // a ClassCastException even when every child was found.
      return new FragmentAboutBinding((FrameLayout) rootView, contentLayout, button, toolbar,
          versionText, summaryText, authorText, linkText);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package-qualified name, so a missing toolbar yields a message ending in the package name
    // followed by ":id/toolbar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
