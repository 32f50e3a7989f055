/*
 * Error consumer for the Weibo login stream: it logs the throwable and shows its message in a long
 * toast, through one shared instance.
 */
package xyz.bribeto.note.ui.activity

import io.reactivex.functions.Consumer
import xyz.bribeto.note.util.Logs
import xyz.bribeto.note.util.ToastUtils

internal class LoginByWeiboErrorHandler : Consumer<Throwable> {
    companion object {
        val instance = LoginByWeiboErrorHandler()
    }

    override fun accept(t: Throwable) {
        Logs.logThrowable(t)
        ToastUtils.showLong(t.message)
    }
}
