/*
 * Fills one note row with its modified time, trimmed title, summary, status icon, background and a
 * strip of image thumbnails. create inflates the row layout without attaching it, so attaching is
 * left to the caller. bind looks up each view by id on every call instead of caching it. It also
 * rebuilds the thumbnail strip from scratch, so a reused row never keeps images or visibility from
 * the note it showed before.
 */
package xyz.bribeto.note.ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import xyz.bribeto.note.R
import xyz.bribeto.note.extentions.getSummary
import xyz.bribeto.note.extentions.gone
import xyz.bribeto.note.extentions.load
import xyz.bribeto.note.extentions.toDp
import xyz.bribeto.note.extentions.toDpf
import xyz.bribeto.note.extentions.visible
import xyz.bribeto.note.model.Note
import xyz.bribeto.note.util.ColorUtils
import xyz.bribeto.note.util.FileUtils
import xyz.bribeto.note.util.PrettyDateUtils
import xyz.bribeto.note.util.ScreenUtils
import xyz.bribeto.note.util.StringUtils
import xyz.bribeto.note.util.VectorDrawableUtils
import xyz.bribeto.note.util.getImageList

class BearNoteItemViewHolder(itemView: View) : BaseItemViewHolder<Note?>(itemView) {

  override fun bind(list: List<Note?>?, pos: Int, selected: Boolean) {
    // An out-of-range position or a null entry leaves the row exactly as it was.
    val note = list?.getOrNull(pos) ?: return
    itemView.findViewById<TextView>(R.id.tv_modify_time)!!.text =
      PrettyDateUtils.formatDisplayTime(note.updatedAt, true)
    itemView.findViewById<TextView>(R.id.tv_title)!!.text = note.title.trim()

    itemView.findViewById<RelativeLayout>(R.id.layout_content)!!.isSelected = selected

    // Hides the divider only under the last row; with 5 notes, position 4 gets alpha 0 and all
    // others get 1.
    itemView.findViewById<View>(R.id.bottom_line)!!.alpha = if (pos == list.size - 1) 0f else 1f

    // A locked note shows a fixed run of asterisks instead of its summary, so the row stays
    // visible and the text is never empty.
    itemView.findViewById<TextView>(R.id.tv_des)!!.text = if (note.lock)
      "*****************************************"
    else note.getSummary()

    // 描述为空的话，隐藏
    if (itemView.findViewById<TextView>(R.id.tv_des)!!.text.toString().isEmpty()) {
      itemView.findViewById<TextView>(R.id.tv_des)!!.gone()
    } else {
      itemView.findViewById<TextView>(R.id.tv_des)!!.visible()
    }


    // Lock wins over pin, so a note that is both locked and pinned shows only the lock icon. A
    // pinedTime of 0 or less counts as not pinned.
    if (note.lock) {
      itemView.findViewById<ImageView>(R.id.iv_hasImage)!!.visibility = View.VISIBLE
      itemView.findViewById<ImageView>(R.id.iv_hasImage)!!.setImageDrawable(
        VectorDrawableUtils.getLockDrawable())
    } else if (note.pinedTime <= 0) {
      itemView.findViewById<ImageView>(R.id.iv_hasImage)!!.visibility = View.GONE
    } else {
      itemView.findViewById<ImageView>(R.id.iv_hasImage)!!.visibility = View.VISIBLE
      itemView.findViewById<ImageView>(R.id.iv_hasImage)!!.setImageDrawable(
        VectorDrawableUtils.getPinIcon())
    }

    // A selected row gets a translucent grey (alpha 0x22). Otherwise the row is solid dark grey in
    // night theme, or fully transparent.
    if (selected) {
      itemView.findViewById<RelativeLayout>(R.id.layout_content)!!
        .setBackgroundColor(0x22666666)
    } else {
      val nightTheme = ColorUtils.isNightTheme()
      itemView.findViewById<RelativeLayout>(R.id.layout_content)!!.setBackgroundColor(
        if (nightTheme) 0xFF303030.toInt() else 0x00FFFFFF)
    }

    val images = note.getImageList()

    if (!images.isNullOrEmpty()) {
      itemView.findViewById<LinearLayout>(R.id.layout_images)!!.visible()
      // Old thumbnails must be cleared because this view may have been bound to another note
      // before.
      itemView.findViewById<LinearLayout>(R.id.layout_images)!!.removeAllViews()
      var margin = 8.toDp()
      val radius = 4.toDpf()
      // Fits three thumbnails into the screen width minus 104dp. For example, a 1080 px wide
      // screen at 3x density gives (1080 - 312) / 3 = 256 px per image.
      val viewWidth = (ScreenUtils.getRealWidth() - 104.toDp()) / 3

      images.forEachIndexed { index, imageURL ->
        val cardImageWrapper = CardView(itemView.context)
        with(cardImageWrapper) {
          this.radius = radius
          cardElevation = 0f
          val imageView = ImageView(itemView.context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            // Local images are stored by bare name in the images directory.
            load(if (StringUtils.isHttpUrl(imageURL)) imageURL else FileUtils.getImagePath(imageURL))
          }
          addView(imageView)

          layoutParams =
            LinearLayout.LayoutParams(viewWidth, ViewGroup.LayoutParams.MATCH_PARENT).apply {
              // Only the gaps between thumbnails get a margin, so the first one sits flush on the
              // left.
              if (index > 0) {
                leftMargin = margin
              } else {
                leftMargin = 0
              }
            }
          itemView.findViewById<LinearLayout>(R.id.layout_images)!!.addView(this)
        }
      }

    } else {
      itemView.findViewById<LinearLayout>(R.id.layout_images)!!.gone()
    }
    // Asks for a new layout pass after the children and their visibility have changed.
    itemView.requestLayout()
  }

  companion object {
    fun create(parent: ViewGroup): BearNoteItemViewHolder? {
      val inflater = LayoutInflater.from(parent.context)
      val view = inflater.inflate(R.layout.item_list_note_bear, parent, false)
      return BearNoteItemViewHolder(view)
    }
  }
}
