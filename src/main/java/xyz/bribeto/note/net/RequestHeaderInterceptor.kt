/*
 * Rebuilds each outgoing request with an optional token header and passes it down the OkHttp
 * chain.
 */
package xyz.bribeto.note.net

import okhttp3.Interceptor
import okhttp3.Response
import xyz.bribeto.note.util.SpUtils

/**
 * Sends the login token that NetClient stores under "token" with every request, once there is one.
 */
class RequestHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // The empty default means no token is stored, and then the request goes out unchanged.
        val token: String = SpUtils.get("token", "")
        val builder = chain.request().newBuilder()
        if (token.isNotEmpty()) {
            // header() replaces any token header the request already carries instead of adding a
            // second one.
            builder.header("token", token)
        }
        return chain.proceed(builder.build())
    }
}
