// Stand-in for the DLD app's API server and file host (not the real service): a small in-memory
// server on 127.0.0.1 that answers every call of data/remote/Api.kt and serves stored files at
// /mobileApp/download. Point the app at it with the JVM property dld.server=<url>.
package com.lanvitix.android.dld.stubserver

import com.google.gson.JsonObject
import com.lanvitix.android.dld.data.model.response.BaseResponse
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class ApiError(val status: Int, val code: String, message: String) : Exception(message)

class Reply(val data: Any?, val message: String = "สำเร็จ")

class Part(val name: String, val fileName: String?, val type: String?, val bytes: ByteArray) {
    val text get() = String(bytes, Charsets.UTF_8)
}

class Req(val token: String?, private val query: Map<String, List<String>>, val parts: List<Part>) {
    fun raw(k: String): String? = query[k]?.firstOrNull() ?: parts.firstOrNull { it.name == k && it.fileName == null }?.text
    /** A value that was really given: absent, "" and "null" all count as not given. */
    fun str(k: String): String? = raw(k)?.takeIf { it.isNotEmpty() && it != "null" }
    fun int(k: String): Int? = str(k)?.toIntOrNull()
    fun bool(k: String): Boolean? = str(k)?.toBoolean()
    fun list(k: String): List<String> = query[k].orEmpty().filter { it.isNotEmpty() }
    fun files(k: String): List<Part> = parts.filter { it.name == k && it.fileName != null }
}

class StubServer private constructor(private val http: HttpServer, val store: Store) {
    val url: String get() = "http://127.0.0.1:${http.address.port}/"
    private val routes = store.routes().also { store.url = url }

    fun stop() = http.stop(0)

    private fun handle(ex: HttpExchange) {
        try {
            val body = ex.requestBody.readBytes()
            val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
            val form = if (type.startsWith("application/x-www-form-urlencoded")) String(body, Charsets.UTF_8) else null
            val query = parseQuery(ex.requestURI.rawQuery) + parseQuery(form)
            val path = ex.requestURI.path.trim('/')
            if (path == "mobileApp/download") return download(ex, query)
            val parts = Regex("boundary=\"?([^\";]+)").find(type)?.let { multipart(body, it.groupValues[1]) } ?: emptyList()
            val route = routes[path] ?: throw ApiError(404, "not_found", "ไม่พบบริการ $path")
            if (route.first != ex.requestMethod) throw ApiError(405, "Failed", "ใช้ ${route.first} กับ $path")
            val result = synchronized(store) { route.second(Req(ex.requestHeaders.getFirst("token"), query, parts)) }
            val reply = result as? Reply ?: Reply(result)
            send(ex, 200, store.gson.toJson(BaseResponse<Any>().apply { code = "OK"; message = reply.message; data = reply.data }))
        } catch (e: ApiError) {
            send(ex, e.status, error(e.code, e.message))
        } catch (e: Exception) {
            send(ex, 500, error("Failed", e.toString()))
        }
    }

    private fun error(code: String, message: String?) =
        store.gson.toJson(JsonObject().apply { addProperty("code", code); addProperty("message", message) })

    private fun download(ex: HttpExchange, query: Map<String, List<String>>) {
        val token = query["token"]?.firstOrNull()
        val file = synchronized(store) {
            if (!token.isNullOrEmpty()) store.viewer(token)
            store.file(query["file"]?.firstOrNull() ?: "")
        } ?: throw ApiError(404, "not_found", "ไม่พบไฟล์")
        ex.responseHeaders.add("Content-Type", file.type)
        ex.sendResponseHeaders(200, file.bytes.size.toLong())
        ex.responseBody.use { it.write(file.bytes) }
    }

    private fun send(ex: HttpExchange, status: Int, json: String) {
        val bytes = json.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        val DEFAULT_SEED = File("stubs/server/seed.json")

        fun start(port: Int = 0, seed: File = DEFAULT_SEED): StubServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val server = StubServer(http, Store(seed.readText()))
            http.createContext("/") { server.handle(it) }
            http.start()
            return server
        }

        fun parseQuery(raw: String?): Map<String, List<String>> =
            raw.orEmpty().split('&').filter { it.isNotEmpty() }.map {
                val i = it.indexOf('=')
                val k = if (i < 0) it else it.substring(0, i)
                val v = if (i < 0) "" else it.substring(i + 1)
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
            }.groupBy({ it.first }, { it.second })

        /** multipart/form-data: parts between "--boundary" lines, each with its headers, a blank line and the body. */
        fun multipart(body: ByteArray, boundary: String): List<Part> {
            val delim = "\r\n--$boundary".toByteArray(Charsets.ISO_8859_1)
            val data = "\r\n".toByteArray() + body
            val parts = ArrayList<Part>()
            var at = indexOf(data, delim, 0)
            while (at >= 0) {
                val start = at + delim.size
                if (start + 1 < data.size && data[start] == '-'.code.toByte() && data[start + 1] == '-'.code.toByte()) break
                val next = indexOf(data, delim, start)
                val head = indexOf(data, "\r\n\r\n".toByteArray(), start)
                if (next < 0 || head < 0 || head > next) break
                val headers = String(data, start, head - start, Charsets.UTF_8)
                val disposition = headers.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
                val name = Regex("(?:^|;)\\s*name=\"([^\"]*)\"").find(disposition.substringAfter(':'))?.groupValues?.get(1) ?: ""
                val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                val type = headers.lines().firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim()
                parts.add(Part(name, fileName, type, data.copyOfRange(head + 4, next)))
                at = next
            }
            return parts
        }

        private fun indexOf(data: ByteArray, what: ByteArray, from: Int): Int {
            outer@ for (i in from..data.size - what.size) {
                for (j in what.indices) if (data[i + j] != what[j]) continue@outer
                return i
            }
            return -1
        }
    }
}

/** Starts the stand-in alone: args = [port] [seed file]; the port may also come from -Ddld.port (default 8080). */
fun main(args: Array<String>) {
    val server = StubServer.start((args.getOrNull(0) ?: System.getProperty("dld.port"))?.toInt() ?: 8080, args.getOrNull(1)?.let { File(it) } ?: StubServer.DEFAULT_SEED)
    println("DLD stand-in server (in-memory replacement for the app's API and file host, not the real service)")
    println("Listening on ${server.url}  - run the app or tests with -Ddld.server=${server.url}")
}
