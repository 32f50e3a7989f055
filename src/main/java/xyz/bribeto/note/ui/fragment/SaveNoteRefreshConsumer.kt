/*
 * Posts a note-list refresh event once a save reports its result, whatever the Boolean value is.
 */
package xyz.bribeto.note.ui.fragment

import io.reactivex.functions.Consumer
import xyz.bribeto.note.event.RefreshNoteListEvent
import xyz.bribeto.note.wrapper.EventBusWrapper

internal object SaveNoteRefreshConsumer : Consumer<Boolean> {
  override fun accept(aBoolean: Boolean?) {
    EventBusWrapper.post(RefreshNoteListEvent())
  }
}
