package xyz.bribeto.note.ui.fragment

import io.reactivex.functions.Consumer

internal object SaveNoteErrorConsumer : Consumer<Throwable> {
  /**
   * Save errors stop here, with no refresh or message.
   */
  override fun accept(throwable: Throwable?) {}
}
