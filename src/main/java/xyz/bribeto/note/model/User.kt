/*
 * All fields are nullable and stay null until Gson fills them.
 */
package xyz.bribeto.note.model

/**
 * The logged-in account as the server returns it (read by Gson).
 */
class User {
    var objectId: String? = null
    var nickname: String? = null
    var avatar: String? = null
}
