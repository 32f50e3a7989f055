/*
 * Shows update details from an UpdateBean in a bottom sheet with cancel and update buttons. The
 * bean must be set through setBean before the view is created, or the host activity is finished.
 * Bean fields decide whether the sheet can be cancelled and what title and tips appear. The update
 * button opens a link taken from the bean. Views are found through a per-id cache that
 * onDestroyView clears.
 */
package xyz.bribeto.note.ui.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.extentions.hide
import xyz.bribeto.note.util.IntentUtils

class UpdateDialog : BottomSheetDialogFragment() {

    companion object {
        @ProguardKeep
        private const val warning = "\u8b66\u544a\uff01\u6839\u636e\u7f51\u7edc\u5b89\u5168\u6cd5\uff0c\u7834\u89e3\u3001\u76d7\u7248\u3001\u7f16\u8bd1\u91cd\u6253\u5305\u5e94\u7528\u5c5e\u4e8e\u8fdd\u6cd5\u884c\u4e3a\uff0c\u5df2\u7ecf\u6709\u591a\u8d77\u76f8\u5173\u7684\u72af\u7f6a\u6848\u4f8b\uff0c\u5207\u52ff\u4ee5\u8eab\u72af\u9669\uff01\uff01\uff01"
    }

    /**
     * Only ever set through setBean.
     */
    private var bean: UpdateBean? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_update, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null bean finishes the host activity, yet the button listeners below are still
        // attached.
        bean ?: activity?.finish()
        bean?.apply {
            if (!isVisible()) (findViewCached(R.id.btn_cancel) as Button).hide()
            // A forced update or a priority above 136 turns off dismissal by back press and
            // outside tap.
            if (isForceUpdate() || 136 < getPriority()) isCancelable = false
            // A null or blank title or version name leaves the layout's default text.
            getTitle()?.run { if (isNotBlank()) (findViewCached(R.id.tv_tips) as TextView).text = this }
            getVersionName()?.run {
                if (isNotBlank()) (findViewCached(R.id.title) as TextView).text = "新版本：$this"
            }
        }

        (findViewCached(R.id.btn_cancel) as Button).setOnClickListener { dismiss() }
        (findViewCached(R.id.btn_update) as Button).setOnClickListener {
            // The content is used when it is non-blank; otherwise the bean's url is used, and a
            // missing bean passes null.
            IntentUtils.openUrl(bean?.getContent()?.run { if (isNotBlank()) this else null }
                    ?: bean?.getUrl())
        }
    }

    fun setBean(bean: UpdateBean?) {
        this.bean = bean
    }

    /**
     * Adds the fragment through a plain transaction and commit instead of the base class's show.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before onCreateDialog builds the dialog, for the theme to take
        // effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.window?.apply {
            // A transparent window background lets the layout draw its own shape, while the area
            // behind the sheet is dimmed at 0.7.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0.7f)
        }

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops cached views so a recreated view never receives views from the old layout.
        clearViewCache()
    }

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Remembers each view lookup by id. It returns null while no view exists, and a failed lookup
     * stores null, so that id is searched again on the next call.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()

        var maybeView: View? = viewCache!![id]

        if (maybeView == null) {
            val rootView = view ?: return null
            maybeView = rootView.findViewById(id)
            viewCache!![id] = maybeView
        }

        return maybeView
    }

    fun getBean(): UpdateBean? {
        return bean
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}
