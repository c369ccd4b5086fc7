/*
 * Posts a device name to a backend endpoint under a session cookie and reads back a pairing code.
 * It also packs such a code with a station slug and instance token into the custom data for a Cast
 * media load. requestCastCode does blocking network I/O on the calling thread.
 */
package radio.mobile.cast

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * Used both for connecting and for reading, in milliseconds.
 */
private const val CAST_CODE_TIMEOUT_MS = 10_000

/**
 * Requests a Cast pairing code for the signed-in session from the backend.
 *
 * The session cookie authenticates the request. Returns null on any failure,
 * a non-200 response or a blank code.
 */
fun requestCastCode(endpoint: String, sessionCookie: String, deviceName: String?): String? {
    return try {
        val connection = (URL(endpoint).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = CAST_CODE_TIMEOUT_MS
            readTimeout = CAST_CODE_TIMEOUT_MS
            // Redirects are not followed, so a 3xx reply reaches the status check below and yields
            // null.
            instanceFollowRedirects = false
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Cookie", "session_id=$sessionCookie")
        }
        try {
            connection.outputStream.use {
                // A null device name is sent as an empty string, so the device_name key is always
                // present in the body.
                val body = JSONObject().put("device_name", deviceName ?: "")
                    .toString().toByteArray(Charsets.UTF_8)
                it.write(body)
            }
            // Only exactly 200 counts as success, so 201 or 204 also give null, and the finally
            // block still disconnects.
            if (connection.responseCode != 200) {
                return null
            }
            val text = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            // optString gives an empty string when the key is missing, so a missing, empty or
            // whitespace-only code all become null.
            JSONObject(text).optString("code").takeIf { it.isNotBlank() }
        } finally {
            connection.disconnect()
        }
    } catch (_: Exception) {
        null
    }
}

/**
 * Custom data sent with a Cast media load: the pairing code and the station
 * being handed off.
 */
fun castLoadCustomData(castCode: String, stationSlug: String, stationInstanceToken: String): JSONObject =
    JSONObject()
        .put("castCode", castCode)
        .put("stationSlug", stationSlug)
        .put("stationInstanceToken", stationInstanceToken)
