/*
 * Fetches one page of the selfie feed over HTTP, sending the session cookie plus paging
 * parameters. A 401 or 403 response becomes SelfieAuthRequiredException, any other non-success
 * status an IllegalStateException, and success is decoded into a SelfieFeedPage.
 */
package radio.mobile.network

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess
import kotlinx.serialization.json.Json
import radio.mobile.auth.AuthSession
import radio.mobile.model.MobileConfig
import radio.mobile.model.SelfieFeedPage
import radio.mobile.repository.SelfieAuthRequiredException
import radio.mobile.repository.SelfieFeedClient

class AndroidSelfieFeedClient(
    private val config: MobileConfig,
    private val session: AuthSession,
    private val client: HttpClient = HttpClient(OkHttp),
    private val json: Json = Json {
        /**
         * Unknown keys and lenient syntax are tolerated, so extra response fields do not fail
         * decoding.
         */
        ignoreUnknownKeys = true
        isLenient = true
    }
) : SelfieFeedClient {
    override suspend fun fetchPage(limit: Int, before: String?): SelfieFeedPage {
        val response = client.get(config.resolve("/api/selfies")) {
            header(HttpHeaders.Cookie, "session_id=${session.sessionCookie}")
            // Clamped to 1..50, so a limit of 0 sends 1 and 200 sends 50.
            parameter("limit", limit.coerceIn(1, 50))
            // A null or blank cursor omits the before parameter entirely.
            if (!before.isNullOrBlank()) {
                parameter("before", before)
            }
        }

        // Checked before the generic failure branch so callers can tell an auth failure from other
        // HTTP errors.
        if (response.status.value == 401 || response.status.value == 403) {
            throw SelfieAuthRequiredException()
        }
        if (!response.status.isSuccess()) {
            throw IllegalStateException("Selfie feed request failed: HTTP ${response.status.value}")
        }
        return json.decodeFromString(SelfieFeedPage.serializer(), response.bodyAsText())
    }
}
