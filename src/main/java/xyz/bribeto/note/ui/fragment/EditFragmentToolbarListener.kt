package xyz.bribeto.note.ui.fragment

import android.view.View
import androidx.appcompat.widget.Toolbar

internal class EditFragmentToolbarListener constructor(private val toolbar: Toolbar,
        private val fragment: EditFragment?) : View.OnClickListener {

  /**
   * The formatter opens only when the fragment exists, is modified and O000OO00() is false.
   * Otherwise the toolbar handles the click.
   */
  override fun onClick(view: View) {
    if (fragment != null && !fragment.O000OO00() && fragment.isModified)
      fragment.openFormatter()
    else
      toolbar.O0000OoO()
  }
}
