/*
 * Wraps a Weibo token and uid in a Callable whose call() does the blocking server login and
 * returns the User.
 */
package xyz.bribeto.note.ui.activity

import java.util.concurrent.Callable
import xyz.bribeto.note.model.User
import xyz.bribeto.note.net.NetClient

internal class LoginByWeiboTokenCallable constructor(val token: String, val uid: String) : Callable<User> {

    override fun call(): User {
        return NetClient.loginWithWeibo(token, uid)
    }
}
