/*
 * Calls the portal's JSON endpoints to pair a device from a scanned code, to fetch a sync, and to
 * push or pull a ledger for a workspace. Every request carries the shared base headers, plus the
 * token when one is given. Each request then goes through execute, which runs the blocking call on
 * the IO dispatcher, turns failures into IllegalStateException and unwraps a "data" envelope. The
 * base address is read from a system property on each call.
 */
package com.beldazo.app.data.remote

import java.net.URLEncoder
import java.util.Locale

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

// The system property beldazo.api.base points the app at another portal, such as the stand-in.
private val API_BASE get() = System.getProperty("beldazo.api.base") ?: "https://api.shopfront.example/api"

@Singleton
class LinkApi @Inject constructor(
    private val client: OkHttpClient,
) {
    private val jsonType = "application/json; charset=utf-8".toMediaType()

    /**
     * Empty input stays empty. Otherwise the trimmed text is reshaped into a grouped code or
     * returned upper-cased.
     */
    fun extractPairCode(raw: String): String {
        val t = raw.trim()
        if (t.isEmpty()) return ""
        // A JSON payload carrying a "code" field is unwrapped first
        if (t.startsWith("{")) {
            // Text that starts with a brace but is not valid JSON, or has no "code" field, falls
            // through to the plain-text handling. The return inside leaves the whole function,
            // because runCatching is inline.
            runCatching {
                val o = JSONObject(t)
                if (o.has("code")) return extractPairCode(o.optString("code"))
            }
        }
        val stripped = Regex("", RegexOption.IGNORE_CASE)
            .find(t.uppercase(Locale.ROOT))?.value?.replace(Regex(""), "") ?: ""
        if (stripped.startsWith("") && stripped.length >= 10) {
            // Drops the first two characters and splits the next eight into two groups of four, so
            // ABCDEFGHIJ becomes CDEF-GHIJ. Anything past the tenth character is discarded.
            return "${stripped.substring(2, 6)}-${stripped.substring(6, 10)}"
        }
        return t.uppercase(Locale.ROOT)
    }

    /**
     * Sends both spellings of the code and device id fields. The token is taken from auth_token,
     * then token, then accessToken, and a reply with none of them throws.
     */
    suspend fun claimPair(rawQr: String, deviceId: String): AuthResult {
        val code = extractPairCode(rawQr)
        if (!code.startsWith("")) throw IllegalArgumentException("Invalid QR / pair code")

        val body = JSONObject()
            .put("code", code)
            .put("pair_code", code)
            .put("device_id", deviceId)
            .put("deviceId", deviceId)
            .put("platform", "android")

        val data = post("ns/auth/pair/claim", body)
        val token = data.optString("auth_token").ifBlank {
            data.optString("token").ifBlank { data.optString("accessToken") }
        }
        if (token.isBlank()) throw IllegalArgumentException("No auth token from server")
        // A missing user object leaves name and phone empty, and a missing trialLink reads as
        // false.
        val user = data.optJSONObject("user")
        return AuthResult(
            token = token,
            name = user?.optString("name").orEmpty(),
            phone = user?.optString("phone").orEmpty(),
            trialLink = data.optBoolean("trialLink"),
        )
    }

    suspend fun sync(token: String): JSONObject {
        val req = Request.Builder()
            .url(API_BASE.trimEnd('/') + "/ns/sync")
            .headers(baseHeaders(token))
            .get()
            .build()
        return execute(req)
    }

    /**
     * Uses the same body shape as pushLedger, but pins workspace to "online" and store_sync to
     * true.
     */
    suspend fun storeSync(token: String, deviceId: String, ledger: JSONObject): JSONObject {
        val body = JSONObject()
            .put("device_id", deviceId)
            .put("workspace", "online")
            .put("store_sync", true)
            .put("ledger", ledger)
        return post("ns/mobile/store/sync", body, token)
    }

    suspend fun pushLedger(
        token: String,
        deviceId: String,
        workspace: String,
        ledger: JSONObject,
        storeSync: Boolean,
    ): JSONObject {
        val body = JSONObject()
            .put("device_id", deviceId)
            .put("workspace", workspace)
            .put("store_sync", storeSync)
            .put("ledger", ledger)
        return post("ns/mobile/ledger/push", body, token)
    }

    /**
     * Query values are URL-encoded, and a blank token sends no auth headers.
     */
    suspend fun pullLedger(token: String, deviceId: String, workspace: String): JSONObject {
        val url = "${API_BASE.trimEnd('/')}/ns/mobile/ledger/pull" +
            "?device_id=${URLEncoder.encode(deviceId, "UTF-8")}&workspace=${URLEncoder.encode(workspace, "UTF-8")}"
        val req = Request.Builder()
            .url(url)
            .headers(baseHeaders(token.ifBlank { null }))
            .get()
            .build()
        return execute(req)
    }

    /**
     * With a non-blank token, the same value goes into both Authorization, as Bearer, and
     * X-Auth-Token.
     */
    private fun baseHeaders(token: String? = null): Headers {
        val b = Headers.Builder()
            .add("Accept", "application/json")
            .add("Content-Type", "application/json")
            .add("X-Client-Platform", "android")
            .add("X-App-Brand", "BeldaZo")
        if (!token.isNullOrBlank()) {
            b.add("Authorization", "Bearer $token")
            b.add("X-Auth-Token", token)
        }
        return b.build()
    }

    /**
     * Trims the base's trailing slashes and the path's leading ones, so exactly one slash joins
     * them.
     */
    private suspend fun post(path: String, body: JSONObject, token: String? = null): JSONObject {
        val req = Request.Builder()
            .url(API_BASE.trimEnd('/') + "/" + path.trimStart('/'))
            .headers(baseHeaders(token))
            .post(body.toString().toRequestBody(jsonType))
            .build()
        return execute(req)
    }

    private suspend fun execute(req: Request): JSONObject = withContext(Dispatchers.IO) {
        client.newCall(req).execute().use { res ->
            val text = res.body?.string().orEmpty()
            // An empty or non-JSON body becomes an empty object, so the checks below find no
            // flags.
            val json = runCatching { JSONObject(text.ifBlank { "{}" }) }.getOrElse { JSONObject() }
            val success = json.optBoolean("isSuccessFull") || json.optBoolean("success")
            // Throws only when both the status and the body fail. A 500 whose body says success
            // true still returns normally.
            if (!res.isSuccessful && !success) {
                val msg = json.optString("message")
                    .ifBlank { json.optString("error") }
                    .ifBlank { "HTTP ${res.code}" }
                throw IllegalStateException(msg)
            }
            // A 2xx reply can still fail: without a success flag, any message key counts as an
            // error, so 200 with {"message":"expired"} throws "expired".
            if (!success && json.has("message")) {
                val msg = json.optString("message").ifBlank { json.optString("error") }
                throw IllegalStateException(msg)
            }
            // Unwrap the "data" envelope when present
            json.optJSONObject("data") ?: json
        }
    }
}
