/*
 * Wraps the app's HTTP calls: orders, prices, update info, social logins and image upload, sent to
 * a server whose base address comes from the stored "server_url" setting. There are two paths.
 * JJNet calls (get or post, then execute2 and asResult) yield an envelope with code c, message m
 * and payload d. Direct OkHttp calls return the raw body text. The shared httpClient is handed to
 * JJNet when the object is initialised, and postForm and uploadImage also use it. The OkHttp calls
 * here are synchronous execute() calls.
 */
package xyz.bribeto.note.net

import androidx.core.util.Pair
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import xyz.bribeto.note.NoteApp
import xyz.bribeto.note.extentions.asResult
import xyz.bribeto.note.model.Order
import xyz.bribeto.note.model.Price
import xyz.bribeto.note.model.User
import xyz.bribeto.note.ui.fragment.UpdateBean
import xyz.bribeto.note.util.FileUtils
import xyz.bribeto.note.util.JsonUtils
import xyz.bribeto.note.util.Logs
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.util.StringUtils
import java.io.File
import java.util.Arrays

object NetClient {
    /**
     * uploadImage replaces this with a fresh client. postForm then uses the new instance, while
     * JJNet keeps the one assigned in init.
     */
    private var httpClient: OkHttpClient = OkHttpUtils().createHttpClient()

    init {
        // Runs on first access of NetClient, before any method here reaches JJNet.
        JJNet.client = httpClient
    }

    // The server is a setting ("server_url"), pointing at this machine unless set.
    private val baseUrl: String
        get() = SpUtils.get("server_url", "http://127.0.0.1/og")

    /**
     * Fetches with a separate default client and streams the body to filePath, returning that
     * File. The shown code never returns null; network and I/O errors propagate to the caller.
     */
    fun downloadFile(fileUrl:String, filePath: String): File? {
        val response = OkHttpClient().newCall(Request.Builder().get().url(fileUrl).build())
            .execute()
        val responseBody = response.body()!!
        val inputStream = responseBody.byteStream()
        val file = File(filePath)
        FileUtils.copyStreamToFile(inputStream, file.absolutePath)
        return file
    }

    /**
     * Uses a new default client and returns the whole body as text, whatever the HTTP status code.
     */
    fun httpGet(url: String): String {
        return OkHttpClient().newCall(Request.Builder().get().url(url).build()).execute()
            .body()!!.string()
    }


    /**
     * Every pair needs a non-null key and value. For example, Pair("openid", null) throws
     * NullPointerException at the !! before any request is sent.
     */
    fun postForm(url: String, vararg params: Pair<String?, String?>): String {
        val formBody = FormBody.Builder()
        params.forEach {
            formBody.add(it.first!!, it.second!!)
        }
        return httpClient.newCall(
            Request.Builder().url(url).post(formBody.build()).build()
        ).execute()
            .body()!!.string()
    }

    fun createOrder(
        orderId: String?,
        money: String?,
        email: String?,
        info: String?,
        payChannel: String?,
        clickPayTime: String
    ): Order? {
        // A null or empty orderId returns null without contacting the server.
        if (orderId.isNullOrEmpty()) {
            return null
        }
        val url = baseUrl + "/v1/orders"
        // Null fields are sent as empty strings, except money, which defaults to "0".
        val result = (
            JJNet.post(url)
                .addParam("order_id", orderId ?: "")
                .addParam("money", money ?: "0")
                .addParam("email", email ?: "")
                .addParam("pay_channel", payChannel ?: "")
                .addParam("info", info ?: "")
                .addParam("version", "136/2.9.9")
                .addParam("apk_channel", NoteApp.app.channel)
                .addParam("click_pay_time", clickPayTime)
                .execute2()
        ).asResult()
        // Only the payload d is parsed; c is not inspected here, unlike in the login methods.
        return JsonUtils.fromJson(result.d, Order::class.java)
    }

    fun getPrice(version: Int): Price {
        val url = baseUrl + "/v1/price?product=note_pro&version=$version"
        val result = JJNet.get(url).execute2().asResult()
        return JsonUtils.fromJson(result.d, Price::class.java)
    }

    /**
     * Any network or parse failure is printed and becomes null, so callers see null whenever no
     * update info could be read.
     */
    fun getUpdateInfo(): UpdateBean? {
        return try {
            val result =
                httpGet(SpUtils.get("update_url", "http://127.0.0.1/p/files/d/files/git/raw/master/note_version"))
            JsonUtils.fromJson(result, UpdateBean::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getUserOrders(userId: String?): List<Order> {
        val url = baseUrl + "/v1/user/" + userId + "/orders"
        val result = JJNet.get(url).execute2().asResult()
        // Parses d as a JSON array. Arrays.asList wraps it in a fixed-size list, so callers cannot
        // add or remove entries.
        val orders =   JsonUtils.gson.fromJson(result.d, Array<Order>::class.java)
        return  Arrays.asList(*orders)
    }


    @Throws(Exception::class)
    fun loginWithQq(accessToken: String?, openid: String?): User {
        val result = (
            postForm(baseUrl + "/v1/user/login/qq",
                Pair("access_token", accessToken),
                Pair("openid", openid)
            )
        ).asResult()
        // A non-200 envelope becomes an Exception carrying the server message m.
        if (result.c != 200) {
            throw Exception(result.m)
        } else {
            // On success, d holds a JSON object. Its token is saved to preferences before the user
            // value is mapped to User, and a missing key throws JSONException.
            return result.d.let {
                val json = JSONObject(it)
                val token = json.getString("token")
                SpUtils.put("token", token)
                val user = json.getString("user")
                JsonUtils.fromJson<User>(user, User::class.java)
            }
        }
    }

    /**
     * Same flow as loginWithQq; only the endpoint path differs.
     */
    @Throws(Exception::class)
    fun loginWithWeibo(accessToken: String?, openid: String?): User {
        val result = (
            postForm(baseUrl + "/v1/user/login/weibo",
                Pair("access_token", accessToken),
                Pair("openid", openid)
            )
        ).asResult()
        if (result.c != 200) {
            throw Exception(result.m)
        } else {
            return result.d.let {
                val json = JSONObject(it)
                val token = json.getString("token")
                SpUtils.put("token", token)
                val user = json.getString("user")
                JsonUtils.fromJson<User>(user, User::class.java)
            }
        }
    }

    fun uploadImage(filePath: String): String? {
        try {
            if (StringUtils.isBlank(filePath)) {
                return null
            }
            var file = File(filePath)
            if(!file.exists()){
                return null
            }
            // Creates a new client before each upload, so later postForm calls use this instance
            // too.
            httpClient = OkHttpUtils().createHttpClient()
            val fileBody = RequestBody.create(MediaType.parse("image/*"), file)
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.name, fileBody)
                .build()
            val resp = httpClient.newCall(
                Request.Builder()
                    .url(SpUtils.get("image_upload_url", "http://127.0.0.1/v1/upload?bucket=gold-user-assets"))
                    .post(body)
                    .build()
            ).execute().body()!!.string()
            // Expects the response shaped as d.url.https. A missing key throws, which ends in the
            // catch and returns null.
            val imgUrl =
                JSONObject(resp).getJSONObject("d").getJSONObject("url").getString("https")
            // drop the original query and request a resized webp variant
            val i = imgUrl.indexOf('?')
            // i > 0 leaves URLs without a query unchanged. For example, "img.png?v=2" becomes
            // "img.png?ivImgItem/2/w/1080/format/webp".
            return if (i > 0) {
                imgUrl.substring(0, i) + "?ivImgItem/2/w/1080/format/webp"
            } else {
                imgUrl
            }
        } catch (e: Exception) {
            // Every error is logged and the method falls through to null, so callers cannot tell
            // failure kinds apart.
            Logs.logThrowable(e)
        }
        return null
    }
}
