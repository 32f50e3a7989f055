package xyz.bribeto.note.ui.fragment

import android.view.View
import androidx.appcompat.widget.Toolbar

internal class EditFragmentToolbarListener constructor(private val toolbar: Toolbar,
        private val fragment: EditFragment?) : View.OnClickListener {

  /**
   * The formatter opens only while the editor is added and not hidden. Otherwise (the editor has
   * left, the list's menu is on the toolbar) the toolbar shows its own overflow menu.
   */
  override fun onClick(view: View) {
    if (fragment != null && !fragment.isHidden && fragment.isAdded)
      fragment.openFormatterDialog()
    else
      toolbar.showOverflowMenu()
  }
}
