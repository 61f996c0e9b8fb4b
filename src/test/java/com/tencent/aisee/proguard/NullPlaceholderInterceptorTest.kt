/*
 * Checks that an OkHttp client using NullPlaceholderInterceptor fails with IOException when a
 * reply is cut short, and that the POST reaches the server only once. The local server reads the
 * request, declares a 100-byte body, writes a shorter piece of unfinished JSON and closes the
 * exchange.
 */
package com.tencent.aisee.proguard

import android.app.Application
import com.sun.net.httpserver.HttpServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.IOException
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NullPlaceholderInterceptorTest {

    @Test
    fun aReplyCutOffFailsTheCallWithoutSendingTheFeedbackAgain() {
        val requests = AtomicInteger()
        // Port 0 lets the system choose a free port, which is read back from server.address for
        // the URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            requests.incrementAndGet()
            exchange.requestBody.readBytes()
            // The body written below is shorter than the 100 bytes declared here, so the reply
            // stream ends early and reading it fails.
            exchange.sendResponseHeaders(200, 100)
            exchange.responseBody.write("{\"code\":0,\"msg\":\"\"".toByteArray())
            exchange.close()
        }
        server.start()
        try {
            val client = OkHttpClient.Builder().addInterceptor(NullPlaceholderInterceptor()).build()
            val request = Request.Builder().url("http://127.0.0.1:${server.address.port}/feedbacks")
                .post("{\"message\":\"卡住\"}".toRequestBody("application/json".toMediaType())).build()
            assertThrows(IOException::class.java) { client.newCall(request).execute() }
            // A count of one means the failed read did not cause the feedback POST to be sent
            // again.
            assertEquals(1, requests.get())
        } finally {
            server.stop(0)
        }
    }
}
