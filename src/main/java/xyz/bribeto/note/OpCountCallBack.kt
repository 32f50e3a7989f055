/*
 * Callback that, after an optimisation finishes, logs opCount and stores that value plus one under
 * n_op.
 */
package xyz.bribeto.note

import kotlin.jvm.internal.Ref
import xyz.bribeto.note.util.Logs
import xyz.bribeto.note.util.SpUtils

class OpCountCallBack : OptHelper.SpeedProfileOptCallBack {
    lateinit var opCount: Ref.ObjectRef<Int>

    override fun onOptimized(result: Int, durationMillis: Long) {
        Logs.info("op:" + opCount.element)
        SpUtils.put("n_op", opCount.element!! + 1)
    }
}
