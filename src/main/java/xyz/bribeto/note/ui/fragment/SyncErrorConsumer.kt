/*
 * RxJava error handler for sync that logs the throwable and then shows a short sync-failure toast.
 * It holds no state, so one instance serves all subscriptions.
 */
package xyz.bribeto.note.ui.fragment

import io.reactivex.functions.Consumer
import xyz.bribeto.note.R
import xyz.bribeto.note.util.Logs
import xyz.bribeto.note.util.ToastUtils

/**
 * PACKAGE_NAME: xyz.bribeto.note.ui.fragment
 */
internal object SyncErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Logs.logThrowable(e)
        ToastUtils.showShort(R.string.toast_sync_data_fail)
    }
}
