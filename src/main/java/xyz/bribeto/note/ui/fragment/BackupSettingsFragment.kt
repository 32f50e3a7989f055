/*
 * Shows a bottom sheet for two backup settings: a backup file limit and a backup interval, both
 * kept in SpUtils. onViewCreated gives the sheet container a rounded background. It then loads the
 * stored limit into the slider and label, and the stored interval into the toggle group. Only
 * after that does it attach listeners that write user changes back.
 */
package xyz.bribeto.note.ui.fragment

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.slider.Slider
import xyz.bribeto.note.R
import xyz.bribeto.note.delegate.DialogFragmentViewBindingProperty
import xyz.bribeto.note.extentions.toDpf
import xyz.bribeto.note.util.ColorUtils
import xyz.bribeto.note.util.SpUtils

class BackupSettingsFragment : BottomSheetDialogFragment() {
    /**
     * The binding comes from the factory, which binds the view that onCreateView returned, so it
     * must only be read from onViewCreated onward.
     */
    private val bind by DialogFragmentViewBindingProperty(BackupSettingsFragmentBindingFactory())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_backup_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Uses a safe cast, so a null or non-View parent simply skips the rounded background.
        val parentView = view.parent as? View
        parentView?.apply {
            // Posted, so the background is applied on a later turn of the message loop rather than
            // during this call.
            post {
                val backgroundColor = ColorUtils.getContentBackgroundColor(requireContext())
                val radius = 8.toDpf() // Bo góc 8dp
                val gradientDrawable = GradientDrawable().apply {
                    setColor(backgroundColor) // Set màu nền
                    // The eight values are x/y radius pairs for top-left, top-right, bottom-right
                    // and bottom-left, which leaves the bottom edge square.
                    cornerRadii = floatArrayOf(
                        // Bo tròn 2 góc trên
                        radius, radius,
                        radius, radius,
                        0f, 0f,
                        0f, 0f
                    )
                }
                background = gradientDrawable // Đặt nền với bo tròn
            }
        }

        SpUtils.get("BACKUP_FILE_LIMIT", 15).let {
            bind.statusText.text = it.toString()
            bind.slider.value = it.toFloat()
        }

        bind.slider.addOnChangeListener { slider, value, fromUser ->
            updateBackupLimit(slider, value, fromUser)
        }

        bind.buttonGroup.check(
            when (SpUtils.get("BACKUP_FILE_GAP", 10 * 60 * 1000L)) {
                10 * 60 * 1000L -> R.id.tab_10_min
                30 * 60 * 1000L -> R.id.tab_30_min
                60 * 60 * 1000L -> R.id.tab_1_hour
                8 * 60 * 60 * 1000L -> R.id.tab_8_hour
                12 * 60 * 60 * 1000L -> R.id.tab_12_hour
                24 * 60 * 60 * 1000L -> R.id.tab_1_day
                3 * 24 * 60 * 60 * 1000L -> R.id.tab_3_day
                7 * 24 * 60 * 60 * 1000L -> R.id.tab_1_week
                else -> R.id.tab_10_min
            }
        )

        // Registered after the initial check, so restoring the selection doesn't write back. This
        // mapping must match the one above. Only the newly checked tab is stored, not the one that
        // lost its check.
        bind.buttonGroup.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked) SpUtils.put("BACKUP_FILE_GAP", when (checkedId) {
                R.id.tab_30_min -> 30 * 60 * 1000L
                R.id.tab_10_min -> 10 * 60 * 1000L
                R.id.tab_1_hour -> 60 * 60 * 1000L
                R.id.tab_8_hour -> 8 * 60 * 60 * 1000L
                R.id.tab_12_hour -> 12 * 60 * 60 * 1000L
                R.id.tab_1_day -> 24 * 60 * 60 * 1000L
                R.id.tab_3_day -> 3 * 24 * 60 * 60 * 1000L
                R.id.tab_1_week -> 7 * 24 * 60 * 60 * 1000L
                else -> 10 * 60 * 1000L
            })
        }
    }

    /**
     * Ignores programmatic changes, such as the value set from storage. A user drag to 12.0 both
     * shows and stores 12.
     */
    private fun updateBackupLimit(slider: Slider, value: Float, fromUser: Boolean) {
        if (fromUser) {
            val newLimit = value.toInt()
            bind.statusText.text = newLimit.toString()
            SpUtils.put("BACKUP_FILE_LIMIT", newLimit)
        }
    }

}
