/*
 * Holds typed references into a theme-selection screen rooted at a LinearLayout: a background
 * wrapper, five circle check views, a preview image, a toolbar and a ViewPager. bind looks up each
 * of the nine child views by resource id in the listed order and builds the object only after all
 * are found, so the public fields can be relied on as non-null. Callers get an instance only
 * through bind, since the constructor is private, and reach the top-level view through getRoot.
 */
package xyz.bribeto.note.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import xyz.bribeto.note.R;
import xyz.bribeto.note.ui.widget.BackgroundWrapperView;
import xyz.bribeto.note.ui.widget.CircleCheckView;

public final class FragmentAdvanceThemeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BackgroundWrapperView backgroundView;

  /**
   * The five theme circles are separate fields matched one to one with ids theme_circle_1 through
   * theme_circle_5; adding a sixth needs a field, a constructor parameter and a lookup in bind.
   */
  @NonNull
  public final CircleCheckView themeCircle1;

  @NonNull
  public final CircleCheckView themeCircle2;

  @NonNull
  public final CircleCheckView themeCircle3;

  @NonNull
  public final CircleCheckView themeCircle4;

  @NonNull
  public final CircleCheckView themeCircle5;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ViewPager viewPager;

  private FragmentAdvanceThemeBinding(@NonNull LinearLayout rootView,
      @NonNull BackgroundWrapperView backgroundView, @NonNull CircleCheckView themeCircle1,
      @NonNull CircleCheckView themeCircle2, @NonNull CircleCheckView themeCircle3,
      @NonNull CircleCheckView themeCircle4, @NonNull CircleCheckView themeCircle5,
      @NonNull ImageView previewImage, @NonNull Toolbar toolbar, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.themeCircle1 = themeCircle1;
    this.themeCircle2 = themeCircle2;
    this.themeCircle3 = themeCircle3;
    this.themeCircle4 = themeCircle4;
    this.themeCircle5 = themeCircle5;
    this.previewImage = previewImage;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdvanceThemeBinding bind(@NonNull View rootView) {
    // id always reflects the most recent lookup, so the error path reports the first missing view
    // in lookup order; with both theme_circle_3 and preview_image absent, only theme_circle_3 is
    // named.
    int id;
    missingId: {
      // Lookups go through findViewById on rootView, which searches the root and all its
      // descendants, so a view nested at any depth under the root satisfies the check.
      id = R.id.background_view;
      BackgroundWrapperView backgroundView = rootView.findViewById(id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.theme_circle_1;
      CircleCheckView themeCircle1 = rootView.findViewById(id);
      if (themeCircle1 == null) {
        break missingId;
      }

      id = R.id.theme_circle_2;
      CircleCheckView themeCircle2 = rootView.findViewById(id);
      if (themeCircle2 == null) {
        break missingId;
      }

      id = R.id.theme_circle_3;
      CircleCheckView themeCircle3 = rootView.findViewById(id);
      if (themeCircle3 == null) {
        break missingId;
      }

      id = R.id.theme_circle_4;
      CircleCheckView themeCircle4 = rootView.findViewById(id);
      if (themeCircle4 == null) {
        break missingId;
      }

      id = R.id.theme_circle_5;
      CircleCheckView themeCircle5 = rootView.findViewById(id);
      if (themeCircle5 == null) {
        break missingId;
      }

      id = R.id.preview_image;
      ImageView previewImage = rootView.findViewById(id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if the root has a different type, even
      // after all nine lookups succeed.
      return new FragmentAdvanceThemeBinding((LinearLayout) rootView, backgroundView, themeCircle1,
          themeCircle2, themeCircle3, themeCircle4, themeCircle5, previewImage, toolbar,
          viewPager);
    }
    // Reached only through a break; resolves the numeric id to its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
