/*
 * A CSS editor with two fields, name and content. setupViews reads css_path from the arguments.
 * For a non-empty path it fills in the file name, and it fills in the file's text when the file
 * exists. The options menu has one OK item that is always shown. saveCss writes the content under
 * the typed name in the CSS directory and closes the activity.
 */
package xyz.bribeto.note.ui.fragment

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.EditText
import java.io.File
import xyz.bribeto.note.R
import xyz.bribeto.note.util.FileUtils
import xyz.bribeto.note.util.ToastUtils

/**
 * Edits a CSS file of the CSS directory. An empty path starts a new one; the name field gives
 * the file name in the CSS directory.
 */
class EditCSSFragment : BaseFragment() {

    private var cssPath = ""

    init {
        // onCreateOptionsMenu is called only when this is set. Setting it in init makes it hold
        // from construction.
        setHasOptionsMenu(true)
    }

    override fun getLayoutResId() = R.layout.fragment_edit_css

    override fun setupViews() {
        cssPath = arguments?.getString("css_path", "") ?: ""
        activity?.title = getString(R.string.css)
        if (cssPath.isNotEmpty()) {
            val file = File(cssPath)
            requireView().findViewById<EditText>(R.id.et_name).setText(file.name)
            if (file.exists()) {
                requireView().findViewById<EditText>(R.id.et_content).setText(FileUtils.readFileToString(file))
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(getString(R.string.ok)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The item is matched by its title because it was added without an id.
        if (item.title == getString(R.string.ok)) {
            saveCss()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun saveCss() {
        val name = requireView().findViewById<EditText>(R.id.et_name).text.toString().trim()
        if (name.isEmpty()) {
            // An empty or all-blank name stops the save and keeps the screen open.
            ToastUtils.showShort(R.string.must_notnull)
            return
        }
        val content = requireView().findViewById<EditText>(R.id.et_content).text.toString()
        // The target is the CSS directory plus the typed name, not cssPath.
        FileUtils.writeStringToFile(content, File(FileUtils.getCssDir(), name).absolutePath)
        activity?.finish()
    }

    companion object {
        @JvmStatic
        fun createArguments(cssPath: String): Bundle {
            val bundle = Bundle()
            bundle.putString("css_path", cssPath)
            return bundle
        }
    }
}
