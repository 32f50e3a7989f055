/*
 * Holds typed references to the views of a settings screen whose root is a ScrollView, so callers
 * can reach its switches, images, layouts and text views without repeated lookups. The static bind
 * method searches the given root for each child by its resource id, one after another. At the
 * first id it cannot find, it throws a NullPointerException naming that id. Only when every lookup
 * succeeds does it pass the results to the private constructor, which just stores them. getRoot
 * then hands back the same root that was passed to bind.
 */
package xyz.bribeto.note.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import xyz.bribeto.note.R;

public final class FragmentSettingBinding implements ViewBinding {
  /**
   * The root passed to bind, kept after being cast to ScrollView. It is private and reached only
   * through getRoot, so the ViewBinding contract exposes the root without letting callers replace
   * it.
   */
  @NonNull

  private final ScrollView rootView;

  /**
   * switchFirst through switchSixth are looked up by the ids switch_first through switch_sixth.
   * Like every public view field here, each is final and is set exactly once by the constructor.
   * Because bind throws rather than construct with a missing view, a reachable instance never
   * holds null in any of these fields.
   */
  @NonNull
  
  public final SwitchCompat switchFirst;

  @NonNull
  
  public final SwitchCompat switchSecond;

  @NonNull
  
  public final SwitchCompat switchThird;

  @NonNull
  
  public final SwitchCompat switchFourth;

  @NonNull
  
  public final SwitchCompat switchFifth;

  @NonNull
  
  public final SwitchCompat switchSixth;

  /**
   * imageFirst through imageSeventh come from the ids image_first through image_seventh. They are
   * checked in bind right after the switches, so a missing switch is reported ahead of a missing
   * image.
   */
  @NonNull
  public final ImageView imageFirst;

  @NonNull
  public final ImageView imageSecond;

  @NonNull
  public final ImageView imageThird;

  @NonNull
  public final ImageView imageFourth;

  @NonNull
  public final ImageView imageFifth;

  @NonNull
  public final ImageView imageSixth;

  @NonNull
  public final ImageView imageSeventh;

  /**
   * The frame and linear fields are numbered separately, and bind visits them interleaved in the
   * order their fields are declared. frameFirst is found before linearFirst, and frameSeventh
   * comes after linearSeventh.
   */
  @NonNull
  public final FrameLayout frameFirst;

  @NonNull
  public final LinearLayout linearFirst;

  /**
   * The only HorizontalScrollView reference. It is found by the id horizontal_scroll, between
   * linear_first and frame_second in the lookup order.
   */
  @NonNull
  
  public final HorizontalScrollView horizontalScroll;

  @NonNull
  
  public final FrameLayout frameSecond;

  @NonNull
  
  public final FrameLayout frameThird;

  @NonNull
  
  public final FrameLayout frameFourth;

  @NonNull
  
  public final FrameLayout frameFifth;

  @NonNull
  
  public final FrameLayout frameSixth;

  @NonNull
  
  public final LinearLayout linearSecond;

  @NonNull
  
  public final LinearLayout linearThird;

  @NonNull
  
  public final LinearLayout linearFourth;

  /**
   * The only RelativeLayout reference. It is looked up by relative_first after linear_fourth and
   * before linear_fifth.
   */
  @NonNull
  
  public final RelativeLayout relativeFirst;

  @NonNull
  
  public final LinearLayout linearFifth;

  @NonNull
  
  public final LinearLayout linearSixth;

  @NonNull
  
  public final LinearLayout linearSeventh;

  @NonNull
  
  public final FrameLayout frameSeventh;

  @NonNull
  
  public final LinearLayout linearEighth;

  @NonNull
  
  public final LinearLayout linearNinth;

  @NonNull
  
  public final LinearLayout linearTenth;

  @NonNull
  public final FrameLayout frameEighth;

  @NonNull
  public final FrameLayout frameNinth;

  @NonNull
  
  public final LinearLayout linearEleventh;

  @NonNull
  
  public final LinearLayout linearTwelfth;

  /**
   * textFirst through textEleventh map to text_first through text_eleventh. text_first through
   * text_ninth are checked consecutively, while text_tenth and text_eleventh each follow one of
   * the last two linear layouts.
   */
  @NonNull
  
  public final TextView textFirst;

  @NonNull
  
  public final TextView textSecond;

  @NonNull
  
  public final TextView textThird;

  @NonNull
  
  public final TextView textFourth;

  @NonNull
  
  public final TextView textFifth;

  @NonNull
  
  public final TextView textSixth;

  @NonNull
  
  public final TextView textSeventh;

  @NonNull
  
  public final TextView textEighth;

  @NonNull
  public final TextView textNinth;

  /**
   * linearThirteenth sits between textNinth and textTenth in both the field order and the lookup
   * order. linearFourteenth likewise sits between textTenth and textEleventh.
   */
  @NonNull
  
  public final LinearLayout linearThirteenth;

  @NonNull
  
  public final TextView textTenth;

  @NonNull
  
  public final LinearLayout linearFourteenth;

  @NonNull
  
  public final TextView textEleventh;

  /**
   * Private, so an instance can only come from bind, which has already proved every argument
   * non-null. The parameters follow the same order that bind uses for its lookups. Any new view
   * must be added consistently in the parameter list, the assignments and the call at the end of
   * bind.
   */
  private FragmentSettingBinding(@NonNull ScrollView rootView,
      @NonNull SwitchCompat switchFirst, @NonNull SwitchCompat switchSecond,
      @NonNull SwitchCompat switchThird, @NonNull SwitchCompat switchFourth,
      @NonNull SwitchCompat switchFifth, @NonNull SwitchCompat switchSixth,
      @NonNull ImageView imageFirst, @NonNull ImageView imageSecond, @NonNull ImageView imageThird,
      @NonNull ImageView imageFourth, @NonNull ImageView imageFifth, @NonNull ImageView imageSixth,
      @NonNull ImageView imageSeventh, @NonNull FrameLayout frameFirst,
      @NonNull LinearLayout linearFirst, @NonNull HorizontalScrollView horizontalScroll,
      @NonNull FrameLayout frameSecond, @NonNull FrameLayout frameThird,
      @NonNull FrameLayout frameFourth, @NonNull FrameLayout frameFifth,
      @NonNull FrameLayout frameSixth, @NonNull LinearLayout linearSecond,
      @NonNull LinearLayout linearThird, @NonNull LinearLayout linearFourth,
      @NonNull RelativeLayout relativeFirst, @NonNull LinearLayout linearFifth,
      @NonNull LinearLayout linearSixth, @NonNull LinearLayout linearSeventh,
      @NonNull FrameLayout frameSeventh, @NonNull LinearLayout linearEighth,
      @NonNull LinearLayout linearNinth, @NonNull LinearLayout linearTenth,
      @NonNull FrameLayout frameEighth, @NonNull FrameLayout frameNinth,
      @NonNull LinearLayout linearEleventh, @NonNull LinearLayout linearTwelfth,
      @NonNull TextView textFirst, @NonNull TextView textSecond, @NonNull TextView textThird,
      @NonNull TextView textFourth, @NonNull TextView textFifth, @NonNull TextView textSixth,
      @NonNull TextView textSeventh, @NonNull TextView textEighth, @NonNull TextView textNinth,
      @NonNull LinearLayout linearThirteenth, @NonNull TextView textTenth,
      @NonNull LinearLayout linearFourteenth, @NonNull TextView textEleventh) {
    // Each assignment copies a reference without checking it. The non-null guarantee rests
    // entirely on bind's early exits, not on anything done here.
    this.rootView = rootView;
    this.switchFirst = switchFirst;
    this.switchSecond = switchSecond;
    this.switchThird = switchThird;
    this.switchFourth = switchFourth;
    this.switchFifth = switchFifth;
    this.switchSixth = switchSixth;
    this.imageFirst = imageFirst;
    this.imageSecond = imageSecond;
    this.imageThird = imageThird;
    this.imageFourth = imageFourth;
    this.imageFifth = imageFifth;
    this.imageSixth = imageSixth;
    this.imageSeventh = imageSeventh;
    this.frameFirst = frameFirst;
    this.linearFirst = linearFirst;
    this.horizontalScroll = horizontalScroll;
    this.frameSecond = frameSecond;
    this.frameThird = frameThird;
    this.frameFourth = frameFourth;
    this.frameFifth = frameFifth;
    this.frameSixth = frameSixth;
    this.linearSecond = linearSecond;
    this.linearThird = linearThird;
    this.linearFourth = linearFourth;
    this.relativeFirst = relativeFirst;
    this.linearFifth = linearFifth;
    this.linearSixth = linearSixth;
    this.linearSeventh = linearSeventh;
    this.frameSeventh = frameSeventh;
    this.linearEighth = linearEighth;
    this.linearNinth = linearNinth;
    this.linearTenth = linearTenth;
    this.frameEighth = frameEighth;
    this.frameNinth = frameNinth;
    this.linearEleventh = linearEleventh;
    this.linearTwelfth = linearTwelfth;
    this.textFirst = textFirst;
    this.textSecond = textSecond;
    this.textThird = textThird;
    this.textFourth = textFourth;
    this.textFifth = textFifth;
    this.textSixth = textSixth;
    this.textSeventh = textSeventh;
    this.textEighth = textEighth;
    this.textNinth = textNinth;
    this.linearThirteenth = linearThirteenth;
    this.textTenth = textTenth;
    this.linearFourteenth = linearFourteenth;
    this.textEleventh = textEleventh;
  }

  /**
   * Returns the stored root rather than searching again. Repeated calls give the same ScrollView
   * that was cast when the binding was built.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * The caller supplies a view already inflated from the matching layout. findViewById searches
   * that view and its descendants. If a view with the right id has a different class, the
   * assignment into the typed local fails with a ClassCastException rather than the
   * NullPointerException below. The same happens at the constructor call if rootView itself is not
   * a ScrollView.
   */
  @NonNull
  public static FragmentSettingBinding bind(@NonNull View rootView) {
    // Every required view must be present; the first missing one is reported by its id.
    int id;
    // id is declared before the labeled block so it stays in scope after a break. Each step writes
    // the id it is about to try, so on exit id holds exactly the one that failed. A break skips
    // the return at the end of the block and lands on the error path below.
    missingId: {
      // Every step has the same shape: record the id, look it up, leave the block on null. For
      // example, if switch_first and switch_second exist but switch_third does not, id is
      // overwritten three times and the break leaves it equal to R.id.switch_third.
      id = R.id.switch_first;
      SwitchCompat switchFirst = rootView.findViewById(id);
      if (switchFirst == null) {
        break missingId;
      }

      id = R.id.switch_second;
      SwitchCompat switchSecond = rootView.findViewById(id);
      if (switchSecond == null) {
        break missingId;
      }

      id = R.id.switch_third;
      SwitchCompat switchThird = rootView.findViewById(id);
      if (switchThird == null) {
        break missingId;
      }

      id = R.id.switch_fourth;
      SwitchCompat switchFourth = rootView.findViewById(id);
      if (switchFourth == null) {
        break missingId;
      }

      id = R.id.switch_fifth;
      SwitchCompat switchFifth = rootView.findViewById(id);
      if (switchFifth == null) {
        break missingId;
      }

      id = R.id.switch_sixth;
      SwitchCompat switchSixth = rootView.findViewById(id);
      if (switchSixth == null) {
        break missingId;
      }

      // Checks stop at the first failure. If both image_first and text_first were absent, only
      // image_first would be named, and text_first would surface only after that view is restored.
      id = R.id.image_first;
      ImageView imageFirst = rootView.findViewById(id);
      if (imageFirst == null) {
        break missingId;
      }

      id = R.id.image_second;
      ImageView imageSecond = rootView.findViewById(id);
      if (imageSecond == null) {
        break missingId;
      }

      id = R.id.image_third;
      ImageView imageThird = rootView.findViewById(id);
      if (imageThird == null) {
        break missingId;
      }

      id = R.id.image_fourth;
      ImageView imageFourth = rootView.findViewById(id);
      if (imageFourth == null) {
        break missingId;
      }

      id = R.id.image_fifth;
      ImageView imageFifth = rootView.findViewById(id);
      if (imageFifth == null) {
        break missingId;
      }

      id = R.id.image_sixth;
      ImageView imageSixth = rootView.findViewById(id);
      if (imageSixth == null) {
        break missingId;
      }

      id = R.id.image_seventh;
      ImageView imageSeventh = rootView.findViewById(id);
      if (imageSeventh == null) {
        break missingId;
      }

      id = R.id.frame_first;
      FrameLayout frameFirst = rootView.findViewById(id);
      if (frameFirst == null) {
        break missingId;
      }

      id = R.id.linear_first;
      LinearLayout linearFirst = rootView.findViewById(id);
      if (linearFirst == null) {
        break missingId;
      }

      // The lookup is cast to HorizontalScrollView only through the typed local. A view with this
      // id of another class therefore fails here, not later when the field is used.
      id = R.id.horizontal_scroll;
      HorizontalScrollView horizontalScroll = rootView.findViewById(id);
      if (horizontalScroll == null) {
        break missingId;
      }

      id = R.id.frame_second;
      FrameLayout frameSecond = rootView.findViewById(id);
      if (frameSecond == null) {
        break missingId;
      }

      id = R.id.frame_third;
      FrameLayout frameThird = rootView.findViewById(id);
      if (frameThird == null) {
        break missingId;
      }

      id = R.id.frame_fourth;
      FrameLayout frameFourth = rootView.findViewById(id);
      if (frameFourth == null) {
        break missingId;
      }

      id = R.id.frame_fifth;
      FrameLayout frameFifth = rootView.findViewById(id);
      if (frameFifth == null) {
        break missingId;
      }

      id = R.id.frame_sixth;
      FrameLayout frameSixth = rootView.findViewById(id);
      if (frameSixth == null) {
        break missingId;
      }

      id = R.id.linear_second;
      LinearLayout linearSecond = rootView.findViewById(id);
      if (linearSecond == null) {
        break missingId;
      }

      id = R.id.linear_third;
      LinearLayout linearThird = rootView.findViewById(id);
      if (linearThird == null) {
        break missingId;
      }

      id = R.id.linear_fourth;
      LinearLayout linearFourth = rootView.findViewById(id);
      if (linearFourth == null) {
        break missingId;
      }

      // A RelativeLayout found under relative_first is stored as is. Its children are not searched
      // separately, though any of them whose ids appear in this list are still found by rootView's
      // search.
      id = R.id.relative_first;
      RelativeLayout relativeFirst = rootView.findViewById(id);
      if (relativeFirst == null) {
        break missingId;
      }

      id = R.id.linear_fifth;
      LinearLayout linearFifth = rootView.findViewById(id);
      if (linearFifth == null) {
        break missingId;
      }

      id = R.id.linear_sixth;
      LinearLayout linearSixth = rootView.findViewById(id);
      if (linearSixth == null) {
        break missingId;
      }

      id = R.id.linear_seventh;
      LinearLayout linearSeventh = rootView.findViewById(id);
      if (linearSeventh == null) {
        break missingId;
      }

      id = R.id.frame_seventh;
      FrameLayout frameSeventh = rootView.findViewById(id);
      if (frameSeventh == null) {
        break missingId;
      }

      id = R.id.linear_eighth;
      LinearLayout linearEighth = rootView.findViewById(id);
      if (linearEighth == null) {
        break missingId;
      }

      id = R.id.linear_ninth;
      LinearLayout linearNinth = rootView.findViewById(id);
      if (linearNinth == null) {
        break missingId;
      }

      id = R.id.linear_tenth;
      LinearLayout linearTenth = rootView.findViewById(id);
      if (linearTenth == null) {
        break missingId;
      }

      id = R.id.frame_eighth;
      FrameLayout frameEighth = rootView.findViewById(id);
      if (frameEighth == null) {
        break missingId;
      }

      id = R.id.frame_ninth;
      FrameLayout frameNinth = rootView.findViewById(id);
      if (frameNinth == null) {
        break missingId;
      }

      // From here the order follows the later fields: linear_eleventh and linear_twelfth, then the
      // text ids, with the last two linear layouts mixed in.
      id = R.id.linear_eleventh;
      LinearLayout linearEleventh = rootView.findViewById(id);
      if (linearEleventh == null) {
        break missingId;
      }

      id = R.id.linear_twelfth;
      LinearLayout linearTwelfth = rootView.findViewById(id);
      if (linearTwelfth == null) {
        break missingId;
      }

      id = R.id.text_first;
      TextView textFirst = rootView.findViewById(id);
      if (textFirst == null) {
        break missingId;
      }

      id = R.id.text_second;
      TextView textSecond = rootView.findViewById(id);
      if (textSecond == null) {
        break missingId;
      }

      id = R.id.text_third;
      TextView textThird = rootView.findViewById(id);
      if (textThird == null) {
        break missingId;
      }

      id = R.id.text_fourth;
      TextView textFourth = rootView.findViewById(id);
      if (textFourth == null) {
        break missingId;
      }

      id = R.id.text_fifth;
      TextView textFifth = rootView.findViewById(id);
      if (textFifth == null) {
        break missingId;
      }

      id = R.id.text_sixth;
      TextView textSixth = rootView.findViewById(id);
      if (textSixth == null) {
        break missingId;
      }

      id = R.id.text_seventh;
      TextView textSeventh = rootView.findViewById(id);
      if (textSeventh == null) {
        break missingId;
      }

      id = R.id.text_eighth;
      TextView textEighth = rootView.findViewById(id);
      if (textEighth == null) {
        break missingId;
      }

      id = R.id.text_ninth;
      TextView textNinth = rootView.findViewById(id);
      if (textNinth == null) {
        break missingId;
      }

      id = R.id.linear_thirteenth;
      LinearLayout linearThirteenth = rootView.findViewById(id);
      if (linearThirteenth == null) {
        break missingId;
      }

      id = R.id.text_tenth;
      TextView textTenth = rootView.findViewById(id);
      if (textTenth == null) {
        break missingId;
      }

      id = R.id.linear_fourteenth;
      LinearLayout linearFourteenth = rootView.findViewById(id);
      if (linearFourteenth == null) {
        break missingId;
      }

      // Last check. Passing it means every id in the list was found under rootView, so the block
      // reaches the return instead of falling through.
      id = R.id.text_eleventh;
      TextView textEleventh = rootView.findViewById(id);
      if (textEleventh == null) {
        break missingId;
      }

      // Reached only if no break was taken. The cast assumes the layout's root is a ScrollView,
      // and the arguments must stay in the constructor's parameter order, since many share a type
      // and a swap would still compile.
      return new FragmentSettingBinding((ScrollView) rootView, switchFirst, switchSecond,
          switchThird, switchFourth, switchFifth, switchSixth, imageFirst, imageSecond, imageThird,
          imageFourth, imageFifth, imageSixth, imageSeventh, frameFirst, linearFirst,
          horizontalScroll, frameSecond, frameThird, frameFourth, frameFifth, frameSixth,
          linearSecond, linearThird, linearFourth, relativeFirst, linearFifth, linearSixth,
          linearSeventh, frameSeventh, linearEighth, linearNinth, linearTenth, frameEighth,
          frameNinth, linearEleventh, linearTwelfth, textFirst, textSecond, textThird, textFourth,
          textFifth, textSixth, textSeventh, textEighth, textNinth, linearThirteenth, textTenth,
          linearFourteenth, textEleventh);
    }
    // Runs only after a break. getResourceName turns the failing id into its full
    // package:type/entry name, for example ending in id/switch_third. This gives a readable
    // message instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown instead of returning null, so callers never receive a
    // partly bound object and need no null check on bind's result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
