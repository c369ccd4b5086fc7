/*
 * Talks to the backend through HttpURLConnection on the IO dispatcher. exchange posts the
 * callback's token, state and verifier as JSON and turns the response's session_id into an
 * AuthSession. revoke posts a logout that carries that session as a cookie. Each call opens, uses
 * and disconnects its own connection, so the client keeps no state between calls.
 */
package radio.mobile.auth

import java.io.BufferedReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import radio.mobile.model.MobileConfig

class AndroidMobileHandoffClient : MobileHandoffClient {
    override suspend fun exchange(config: MobileConfig, callback: AndroidHandoffCallback): AuthSession =
        withContext(Dispatchers.IO) {
            // Both timeouts are 10 seconds; a timeout surfaces as an exception thrown out of
            // exchange.
            val connection = (URL(config.resolve("/api/auth/mobile-handoff/exchange")).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 10_000
                readTimeout = 10_000
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
            }

            try {
                connection.outputStream.use { stream ->
                    // Values are quoted as JSON strings so callback input cannot alter the payload structure.
                    val payload = "{\"token\":${JSONObject.quote(callback.token)},\"state\":${JSONObject.quote(callback.state)},\"code_verifier\":${JSONObject.quote(callback.codeVerifier)}}"
                    stream.write(payload.toByteArray(Charsets.UTF_8))
                }
                // Reading responseCode sends the request; any status outside 200..299 ends in an
                // IllegalStateException that names the code.
                val statusCode = connection.responseCode
                val responseText = if (statusCode in 200..299) {
                    connection.inputStream.bufferedReader().use(BufferedReader::readText)
                } else {
                    connection.errorStream?.bufferedReader()?.use(BufferedReader::readText).orEmpty()
                }
                if (statusCode !in 200..299) {
                    error("Mobile handoff exchange failed: HTTP $statusCode")
                }
                AuthSession(config.baseUrl, parseSessionId(responseText))
            } finally {
                connection.disconnect()
            }
        }

    /**
     * Takes the first quoted string value of session_id with a regex rather than a JSON parser; an
     * empty value, a non-string value or a missing key throws IllegalArgumentException, which
     * exchange lets propagate.
     */
    internal fun parseSessionId(responseText: String): String =
        Regex("\"session_id\"\\s*:\\s*\"([^\"]+)\"")
            .find(responseText)
            ?.groupValues
            ?.get(1)
            ?: throw IllegalArgumentException("Missing session_id")

    override suspend fun revoke(config: MobileConfig, session: AuthSession) = withContext(Dispatchers.IO) {
        val connection = (URL(config.resolve("/api/auth/logout")).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 10_000
            readTimeout = 10_000
            // Logout sends the session only as a session_id cookie and writes no request body.
            setRequestProperty("Cookie", "session_id=${session.sessionCookie}")
        }
        try {
            val statusCode = connection.responseCode
            if (statusCode !in 200..299) {
                error("Mobile logout failed: HTTP $statusCode")
            }
        } finally {
            connection.disconnect()
        }
    }
}
