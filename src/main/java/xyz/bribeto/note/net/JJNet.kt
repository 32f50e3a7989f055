/*
 * Builds and runs HTTP requests with OkHttp through a chainable builder: callers get one from get
 * or post, add form parameters, then run it blocking or with a callback. build2 turns the stored
 * headers, parameters and files into a request, choosing a multipart body when files exist and a
 * URL-encoded form otherwise. Every builder runs its calls on the one client held by the object,
 * and the download subclass writes the response body to a file.
 */
package xyz.bribeto.note.net

import androidx.collection.ArrayMap
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import xyz.bribeto.note.NoteApp

object JJNet {
  private val applicationContext: NoteApp by lazy {
    NoteApp.app
  }

  open class Builder(private val url: String, private val method: String) {
    private val headers by lazy {
      ArrayMap<String, String>()
    }

    private val params by lazy {
      ArrayMap<String, String>()
    }

    private val multiParams by lazy {
      ArrayMap<String, File>()
    }


    /**
     * Blocks the calling thread until the response arrives and reads the whole body as text; a
     * null body throws at the !! assertion.
     */
    fun execute2(): String {
      val response = client.newCall(build2().build()).execute()
      return response.body()!!.string()
    }

    /**
     * The call is enqueued, so the callback runs on an OkHttp background thread; on failure only
     * the exception is set, on success the string may still be null if there is no body.
     */
    fun executeAsync(callback: (IOException?, String?) -> Unit) {
      client.newCall(build2().build()).enqueue(object : Callback {
        override fun onFailure(call: Call?, e: IOException?) {
          callback(e, null)
        }

        override fun onResponse(call: Call?, response: Response?) {
          callback(null, response?.body()?.string())
        }
      })
    }

    /**
     * A repeated key replaces the earlier value, and returning this allows chaining.
     */
    fun addParam(key: String, value: String): Builder {
      params[key] = value
      return this
    }

    fun build2(): Request.Builder {
      val reqBuilder = Request.Builder().url(url)

      headers.forEach {
        reqBuilder.addHeader(it.key, it.value)
      }

      val formBodyBuilder = FormBody.Builder()

      params.forEach {

        formBodyBuilder.add(it.key, it.value)
      }


      val multiPartBodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)

      // Files present: send params and files as multipart instead of a plain form
      if (hasFiles()) {
        // Parameters are copied into the multipart body as well, so they are still sent when the
        // form body is discarded.
        params.forEach {
          multiPartBodyBuilder.addFormDataPart(it.key, it.value)
        }
        multiParams.forEach {
          val value = it.value
          // Each file part takes the file's own name as filename and a wildcard media type.
          multiPartBodyBuilder.addFormDataPart(it.key, value.name, RequestBody.create(MediaType.parse("*/*"), value))
        }
      }

      // GET sends no body; any other method string, such as "PATCH", matches no branch and leaves
      // OkHttp's default GET.
      when (method) {
        "GET" -> reqBuilder.get()
        "PUT" -> reqBuilder.put(if (hasFiles()) multiPartBodyBuilder.build() else formBodyBuilder.build())
        "POST" -> reqBuilder.post(if (hasFiles()) multiPartBodyBuilder.build() else formBodyBuilder.build())
        "DELETE" -> reqBuilder.delete(if (hasFiles()) multiPartBodyBuilder.build() else formBodyBuilder.build())
      }
      return reqBuilder
    }

    private fun hasFiles(): Boolean = multiParams.size > 0
  }

  class DownloadBuilder protected constructor() : Builder("", "") {
    /**
     * Must be assigned before a response arrives, or reading this lateinit field throws.
     */
    private lateinit var filePath: String

    fun executeDownloadAsync(callback: (IOException?, File?) -> Unit) {
      client.newCall(build2().build()).enqueue(object : Callback {
        override fun onFailure(call: Call?, e: IOException?) {
          callback(e, null)
        }

        override fun onResponse(call: Call?, response: Response?) {
          // A missing response or body is reported as an IOException instead of a file.
          val stream = response?.body()?.byteStream()
          if (stream != null) {
            callback(null, saveToFile(stream, filePath))
          } else {
            callback(IOException("download fail!"), null)
          }
        }
      })
    }

    @Throws(FileNotFoundException::class)
    fun saveToFile(inputStream: InputStream, filePath: String): File? {
      val dest = File(filePath)
      // FileOutputStream truncates any existing content, so dest ends up holding only the
      // downloaded bytes.
      if (!dest.exists() || dest.length() <= 0) {
        dest.createNewFile()
      }
      // use closes both the response stream and the file stream, even when copying throws.
      inputStream.use { input ->
        FileOutputStream(dest).use {
          input.copyTo(it)
        }
      }
      return dest
    }
  }

  /**
   * Each call makes a fresh Builder, so parameters never carry over between requests.
   */
  private fun createBuilder(url: String, method: String) = Builder(url, method)

  fun get(url: String) = createBuilder(url, "GET")

  fun post(url: String) = createBuilder(url, "POST")


  /**
   * A var, so replacing it affects every call executed afterwards.
   */
  var client = OkHttpClient()
}
