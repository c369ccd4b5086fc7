/*
 * Downloads artwork bytes with an HTTP GET on the IO dispatcher, sending the session cookie only
 * when one is given, and yields null on failure.
 */
package radio.mobile.playback

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NativeArtworkLoader {
    suspend fun load(
        artworkUri: String,
        sessionCookie: String?,
    ): ByteArray? = withContext(Dispatchers.IO) {
        val connection = URL(artworkUri).openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        // Both timeouts are in milliseconds, so ten seconds each.
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        if (!sessionCookie.isNullOrBlank()) {
            connection.setRequestProperty("Cookie", "session_id=$sessionCookie")
        }
        try {
            val status = connection.responseCode
            // A non-2xx status, such as 404, returns null without reading the body, and the
            // finally block still disconnects.
            if (status !in 200..299) return@withContext null
            connection.inputStream.use { it.readBytes() }
        } catch (e: Exception) {
            null
        } finally {
            connection.disconnect()
        }
    }
}
