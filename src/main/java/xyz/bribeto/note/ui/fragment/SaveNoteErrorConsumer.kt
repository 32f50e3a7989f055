package xyz.bribeto.note.ui.fragment

import io.reactivex.functions.Consumer
import xyz.bribeto.note.R
import xyz.bribeto.note.util.Logs
import xyz.bribeto.note.util.ToastUtils

internal object SaveNoteErrorConsumer : Consumer<Throwable> {
  /**
   * Save errors stop here, with no refresh; the error is logged and the user is told the note was
   * not saved.
   */
  override fun accept(throwable: Throwable?) {
    Logs.logThrowable(throwable)
    ToastUtils.showShort(R.string.save_fail)
  }
}
