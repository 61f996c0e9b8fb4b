package com.tencent.aisee.stub

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * Stand-in for the AiSee feedback HTTP API (api.aisee.qq.com), which can't be reached here. It
 * runs on this machine; ApiClient is pointed at it by the system property aisee.api.url.
 * GET /levels serves the categories of levels.json; POST /upload and /upload-attach store the
 * file and answer its URL (served under /files/); POST /feedbacks stores the feedback and answers
 * its id; POST /custom stores the custom properties. Answers are {"code","msg","data"} with the
 * API's codes: 512400 when appId or a needed field is missing, 512602 for a file over 5 MB.
 */
class AiSeeApiServer @JvmOverloads constructor(
    port: Int = 0,
    val levels: File = File("stubs/server/com/tencent/aisee/stub/levels.json")
) {
    val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val dir: File = Files.createTempDirectory("aisee-uploads").toFile()
    val feedbacks = CopyOnWriteArrayList<JsonObject>()
    val customs = CopyOnWriteArrayList<JsonObject>()
    val uploads = CopyOnWriteArrayList<File>()
    private val lastId = AtomicInteger()
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    fun stop() {
        server.stop(0)
        dir.deleteRecursively()
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        if (path.startsWith("/files/")) {
            val file = File(dir, path.removePrefix("/files/"))
            if (!file.isFile) return exchange.sendResponseHeaders(404, -1)
            exchange.sendResponseHeaders(200, file.length())
            file.inputStream().use { it.copyTo(exchange.responseBody) }
            return
        }
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val answer = if (query["appId"].isNullOrEmpty()) result(512400, "params error") else
            when ("${exchange.requestMethod} $path") {
                "GET /levels" -> result(0, "ok", JsonParser.parseString(levels.readText()))
                "POST /upload" -> upload(exchange, "picByteData", "picFileType")
                "POST /upload-attach" -> upload(exchange, "file", "fileType")
                "POST /feedbacks" -> feedback(exchange)
                "POST /custom" -> custom(exchange)
                else -> return exchange.sendResponseHeaders(404, -1)
            }
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun result(code: Int, msg: String, data: JsonElement? = null) = JsonObject().apply {
        addProperty("code", code)
        addProperty("msg", msg)
        if (data != null) add("data", data)
    }

    private fun body(exchange: HttpExchange) =
        JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject

    /** Parts of a multipart/form-data body by name: (file name or null, bytes). */
    private fun parts(exchange: HttpExchange): Map<String, Pair<String?, ByteArray>> {
        val boundary = "--" + exchange.requestHeaders.getFirst("Content-Type").substringAfter("boundary=")
        val body = String(exchange.requestBody.readBytes(), Charsets.ISO_8859_1)
        return body.split(boundary).drop(1).dropLast(1).associate { part ->
            val head = part.substringBefore("\r\n\r\n")
            Regex("; name=\"([^\"]*)\"").find(head)!!.groupValues[1] to Pair(
                Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1),
                part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }
    }

    private fun upload(exchange: HttpExchange, fileField: String, typeField: String): JsonObject {
        val parts = parts(exchange)
        val bytes = parts[fileField]?.second ?: return result(512400, "params error")
        if (bytes.size > 5 shl 20) return result(512602, "upload resource too large")
        val type = parts[typeField]?.second?.let { String(it) } ?: "bin"
        val file = File(dir, "${lastId.incrementAndGet()}.$type").apply { writeBytes(bytes) }
        uploads += file
        return result(0, "ok", JsonObject().apply { addProperty("cdnUrl", "$url/files/${file.name}") })
    }

    private fun feedback(exchange: HttpExchange): JsonObject {
        val feedback = body(exchange)
        if (listOf("levelId", "message", "fbType").any { feedback[it]?.asString.isNullOrEmpty() }) {
            return result(512400, "params error")
        }
        val id = "fb${lastId.incrementAndGet()}"
        feedback.addProperty("id", id)
        feedbacks += feedback
        return result(0, "ok", JsonObject().apply { addProperty("id", id) })
    }

    private fun custom(exchange: HttpExchange): JsonObject {
        val custom = body(exchange)
        if (custom["custom"]?.asString.isNullOrEmpty()) return result(512400, "params error")
        customs += custom
        return result(0, "ok")
    }
}
