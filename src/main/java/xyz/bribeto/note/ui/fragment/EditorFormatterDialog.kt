/*
 * Bottom sheet of editing actions that act on the hosting EditFragment: sharing the content as a
 * picture or as text, copying it, reformatting blank lines and indentation, pinning, and changing
 * font size. The caller must set editFragment before the sheet's view is created. onCreate applies
 * the sheet theme, onCreateDialog paints the window background on API 27 and up, and onViewCreated
 * rounds the top of the content and wires every button. Share, copy and pin close the sheet first,
 * while the formatting and font-size buttons leave it open.
 */
package xyz.bribeto.note.ui.fragment

import android.annotation.TargetApi
import android.app.Dialog
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.extentions.toDpf
import xyz.bribeto.note.ui.activity.FullPreviewActivity
import xyz.bribeto.note.ui.widget.IconTextView
import xyz.bribeto.note.util.ClipboardUtils
import xyz.bribeto.note.util.ColorUtils
import xyz.bribeto.note.util.IntentUtils
import xyz.bribeto.note.util.ToastUtils

/**
 * PACKAGE_NAME: xyz.bribeto.note.ui.fragment
 */
class EditorFormatterDialog : BottomSheetDialogFragment() {

    /**
     * Not saved in arguments or instance state, so a sheet that the system recreates starts with
     * this unset, and the first access then throws.
     */
    lateinit var editFragment: EditFragment

    /**
     * Gives the window a background that is transparent at the top and filled with the given color
     * only from one display height down. Window area above that line stays see-through.
     */
    @TargetApi(Build.VERSION_CODES.O_MR1)
    private fun setWindowBackground(dialog: Dialog, color: Int) {
        // Returns without any change when the dialog has no window yet.
        val w = dialog.window ?: return

        val metrics = DisplayMetrics()
        val wm = w.windowManager
        // The heightPixels of the default display becomes the inset used below.
        wm.defaultDisplay.getMetrics(metrics)

        // Left with no color, so this layer draws nothing, and the window is see-through wherever
        // the colored layer does not reach.
        val backgroundDrawable = GradientDrawable()
        val contentDrawable = GradientDrawable()
        contentDrawable.shape = GradientDrawable.RECTANGLE
        contentDrawable.setColor(color)

        val backgroundTransparentDrawable = LayerDrawable(arrayOf<Drawable>(backgroundDrawable, contentDrawable))

        // Layer 1 is the colored rectangle. Pushing its top down by the display height, for
        // example 2000 px on a 2000 px tall display, leaves only window area below that line
        // colored.
        backgroundTransparentDrawable.setLayerInsetTop(1, metrics.heightPixels)

        w.setBackgroundDrawable(backgroundTransparentDrawable)
    }

    /**
     * Inflates without attaching, because the fragment adds the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_editor_formatter, container, false)

    /**
     * Shows the action for the opposite of the given state: a pinned note gets the unpin icon and
     * label, and an unpinned one gets the pin icon and label. The pin click handler reads this
     * icon back, so the two must stay in step.
     */
    private fun updatePinView(pinned: Boolean) {
        if (pinned) {
            requireView().findViewById<IconTextView>(R.id.action_pin)!!.setIcon(R.drawable.ic_unpin_white_24dp)
            requireView().findViewById<IconTextView>(R.id.action_pin)!!.text = getString(R.string.unpin_note)
        } else {
            requireView().findViewById<IconTextView>(R.id.action_pin)!!.setIcon(R.drawable.ic_pin_white_24dp)
            requireView().findViewById<IconTextView>(R.id.action_pin)!!.text = getString(R.string.pin_note)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (dialog as? BottomSheetDialog)?.behavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

        // The layout is looked up by id and then forced non-null, so a layout without
        // layout_constraint fails at that point.
        val contentLayout = requireView().findViewById<LinearLayout>(R.id.layout_constraint)
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(ColorUtils.getContentBackgroundColor(requireContext()))
        val radiusDpf = 8.toDpf()
        // cornerRadii takes x and y radii for top-left, top-right, bottom-right and bottom-left,
        // in that order, so only the two top corners are rounded, by 8 dp.
        val floats = floatArrayOf(radiusDpf, radiusDpf, radiusDpf, radiusDpf, 0f, 0f, 0f, 0f)
        gradientDrawable.cornerRadii = floats
        contentLayout!!.background = gradientDrawable

        // Each sharing action closes the sheet first and then passes the current content on. The
        // picture preview also receives the markdown value.
        requireView().findViewById<IconTextView>(R.id.action_share_picture)!!.setOnClickListener {
            dismiss()
            FullPreviewActivity.startFullPreview(requireContext(), editFragment.content, editFragment.markdown)
        }

        requireView().findViewById<IconTextView>(R.id.action_share_text)!!.setOnClickListener {
            dismiss()
            IntentUtils.shareText(activity, editFragment.content)
        }

        requireView().findViewById<IconTextView>(R.id.action_copy)!!.setOnClickListener {
            dismiss()
            ClipboardUtils.copyText(requireContext(), editFragment.content)
            ToastUtils.showShort(getString(R.string.tip_content_copied))
        }

        // The four formatting actions below edit the text in place and keep the sheet open.
        requireView().findViewById<IconTextView>(R.id.action_remove_line)!!.setOnClickListener {
            editFragment.removeBlankLines()
        }

        requireView().findViewById<IconTextView>(R.id.action_add_line)!!.setOnClickListener {
            editFragment.doubleLineBreaks()
        }

        requireView().findViewById<IconTextView>(R.id.action_indent)!!.setOnClickListener {
            editFragment.indentParagraphs()
        }

        requireView().findViewById<IconTextView>(R.id.action_un_indent)!!.setOnClickListener {
            editFragment.removeIndentation()
        }

        requireView().findViewById<IconTextView>(R.id.action_pin)!!.setOnClickListener {

            // The current state comes from the icon set by updatePinView, not from editFragment.
            // The unpin icon means the note is pinned now, so this click unpins it.
            if (this@EditorFormatterDialog.requireView().findViewById<IconTextView>(R.id.action_pin)!!.getIcon() == R.drawable.ic_unpin_white_24dp) {
                dismiss()
                editFragment.togglePin(false)
                ToastUtils.showShort(R.string.unpin_note)
                updatePinView(false)
            } else {
                dismiss()
                editFragment.togglePin(true)
                updatePinView(true)
                ToastUtils.showShort(R.string.pin_note)
            }
        }

        // The initial state comes from isNotePinned(); editFragment must already be set here.
        updatePinView(editFragment.isNotePinned())

        // Font size changes also keep the sheet open, so several steps can be taken in a row.
        requireView().findViewById<IconTextView>(R.id.action_add_text_size)!!.setOnClickListener {
            editFragment.increaseFontSize()
        }

        requireView().findViewById<IconTextView>(R.id.action_minus_text_size)!!.setOnClickListener {
            editFragment.decreaseFontSize()
        }
    }

    /**
     * setStyle runs here, before onCreateDialog builds the dialog, so that the custom theme is in
     * effect when the dialog is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // This guard matches the O_MR1 target of setWindowBackground. Older versions keep the
        // theme's default window background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setWindowBackground(dialog, ColorUtils.getContentBackgroundColor(requireContext()))
        }
        return dialog
    }

    override fun onResume() {
        super.onResume()
        // Making the root focusable in touch mode and requesting focus gives this view focus each
        // time the sheet resumes.
        val view = getView()
        if (view != null) {
            view.isFocusableInTouchMode = true
            view.requestFocus()
        }
    }

    companion object {
        @ProguardKeep
        private const val warning = "\u8b66\u544a\uff01\u6839\u636e\u7f51\u7edc\u5b89\u5168\u6cd5\uff0c\u7834\u89e3\u3001\u76d7\u7248\u3001\u7f16\u8bd1\u91cd\u6253\u5305\u5e94\u7528\u5c5e\u4e8e\u8fdd\u6cd5\u884c\u4e3a\uff0c\u5df2\u7ecf\u6709\u591a\u8d77\u76f8\u5173\u7684\u72af\u7f6a\u6848\u4f8b\uff0c\u5207\u52ff\u4ee5\u8eab\u72af\u9669\uff01\uff01\uff01"
    }
}
