/*
 * Fields start empty and state starts at 0, which is neither of the paid values.
 */
package xyz.bribeto.note.model

/**
 * An order as the server returns it (read by Gson); state 1 or 3 means paid.
 */
class Order {
    var order_id: String? = null
    var info: String? = null
    var state: Int = 0
}
