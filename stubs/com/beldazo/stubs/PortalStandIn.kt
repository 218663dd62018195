package com.beldazo.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * STAND-IN for the shop's portal server, which can't be had here. A small HTTP server on this
 * machine (127.0.0.1, a free port) that serves the calls LinkApi makes, for one company:
 * - POST ns/auth/pair/claim: the pairing code the desktop shows, as LinkApi sends it, gives a
 *   fresh token and the company's user; any other code is refused with a message.
 * - GET ns/sync: the company's data for a known token.
 * - POST ns/mobile/ledger/push, GET ns/mobile/ledger/pull: the ledger kept per workspace.
 * - POST ns/mobile/store/sync: the online store's copy.
 * Answers use the envelope LinkApi reads: {"success", "data", "message"}. [pointAppHere] sets
 * the system property that LinkApi reads for its base URL.
 */
class PortalStandIn(
    private val company: String,
    private val phone: String,
    /** "trial" or "paid". */
    private val plan: String,
    private val pairCode: String,
    /** The ledger a desktop pushed before the phone linked, kept for the online workspace. */
    desktopLedger: JSONObject? = null,
) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val devices = ConcurrentHashMap<String, String>()
    private val ledgers = ConcurrentHashMap<String, JSONObject>()

    @Volatile
    var storeCopy: JSONObject? = null
        private set

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/api"

    init {
        desktopLedger?.let { ledgers["online"] = it }
        server.createContext("/api/") { handle(it) }
        server.start()
    }

    fun pointAppHere(): PortalStandIn = apply { System.setProperty("beldazo.api.base", baseUrl) }

    /** The ledger last pushed for [workspace]. */
    fun ledger(workspace: String): JSONObject? = ledgers[workspace]

    override fun close() {
        server.stop(0)
        System.clearProperty("beldazo.api.base")
    }

    private fun handle(ex: HttpExchange) {
        val (status, answer) = try {
            val path = ex.requestURI.path.removePrefix("/api/").trim('/')
            val body = ex.requestBody.readBytes().decodeToString()
            route(ex.requestMethod, path, body.ifBlank { "{}" }, bearer(ex), query(ex))
        } catch (e: Exception) {
            400 to failure(e.message ?: "Bad request")
        }
        val bytes = answer.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: String, body: String, token: String?, query: Map<String, String>): Pair<Int, JSONObject> {
        if (method == "POST" && path == "ns/auth/pair/claim") return claim(JSONObject(body))
        val device = token?.let { devices[it] } ?: return 401 to failure("Session expired. Link this phone again.")
        return when ("$method $path") {
            "GET ns/sync" -> success(JSONObject().put("company", companyJson()).put("device_id", device))
            "POST ns/mobile/ledger/push" -> {
                val o = JSONObject(body)
                ledgers[o.optString("workspace", "online")] = o.getJSONObject("ledger")
                success(JSONObject().put("received", true))
            }
            "GET ns/mobile/ledger/pull" ->
                success(JSONObject().put("ledger", ledgers[query["workspace"] ?: "online"] ?: JSONObject()))
            "POST ns/mobile/store/sync" -> {
                storeCopy = JSONObject(body).getJSONObject("ledger")
                success(JSONObject().put("received", true))
            }
            else -> 404 to failure("No such endpoint: $method $path")
        }
    }

    private fun claim(o: JSONObject): Pair<Int, JSONObject> {
        val code = o.optString("code").ifBlank { o.optString("pair_code") }.trim()
        if (!code.equals(pairCode.trim(), ignoreCase = true)) {
            return 404 to failure("Pairing code not recognised. Show a new QR on the desktop.")
        }
        val token = UUID.randomUUID().toString()
        devices[token] = o.optString("device_id")
        return success(JSONObject()
            .put("auth_token", token)
            .put("user", JSONObject().put("name", company).put("phone", phone))
            .put("trialLink", plan == "trial"))
    }

    private fun companyJson() = JSONObject().put("name", company).put("phone", phone).put("plan", plan)

    private fun success(data: JSONObject) = 200 to JSONObject().put("success", true).put("data", data)

    private fun failure(message: String) = JSONObject().put("success", false).put("message", message)

    private fun bearer(ex: HttpExchange): String? =
        ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            ?: ex.requestHeaders.getFirst("X-Auth-Token")

    private fun query(ex: HttpExchange): Map<String, String> =
        ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
}
