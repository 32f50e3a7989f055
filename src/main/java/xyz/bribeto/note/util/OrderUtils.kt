/*
 * Stores an Order as JSON under the "order_info" preference key and removes it again; saveOrder
 * overwrites any earlier value.
 */
package xyz.bribeto.note.util

import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.model.Order

object OrderUtils {

    fun saveOrder(order: Order) {
        SpUtils.put("order_info", JsonUtils.toJson(order))
    }

    fun clear() {
        SpUtils.remove("order_info")
    }

    @ProguardKeep
    private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"
}
