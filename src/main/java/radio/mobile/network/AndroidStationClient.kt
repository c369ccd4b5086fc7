/*
 * Calls the station HTTP API for a signed-in user: it lists stations, claims a per-station
 * instance token and releases it. Every request resolves its path against MobileConfig and sends
 * the session cookie from AuthSession. The token carried by a Granted decision is the kind of
 * value requestStationInstance and releaseStationInstance take back as their token argument.
 * Listing and claiming throw on a non-2xx status, while release only reports success as a Boolean.
 */
package radio.mobile.network

import android.util.Log
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import radio.mobile.auth.AuthSession
import radio.mobile.model.MobileConfig
import radio.mobile.model.StationIndexResponse
import radio.mobile.model.StationInstanceDecision
import radio.mobile.protocol.string

class AndroidStationClient(
    private val config: MobileConfig,
    private val client: HttpClient = HttpClient(OkHttp),
    private val json: Json = Json {
        /**
         * Extra fields in server responses are skipped instead of making decoding fail.
         */
        ignoreUnknownKeys = true
        isLenient = true
    },
) {
    suspend fun fetchStations(session: AuthSession): StationIndexResponse {
        val response = client.get(config.resolve("/api/stations")) {
            header(HttpHeaders.Cookie, "session_id=${session.sessionCookie}")
        }
        // A non-2xx status throws IllegalStateException before the body is read, so a 401 surfaces
        // as "Station index request failed: HTTP 401".
        check(response.status.isSuccess()) { "Station index request failed: HTTP ${response.status.value}" }
        return json.decodeFromString<StationIndexResponse>(response.bodyAsText())
    }

    suspend fun requestStationInstance(
        session: AuthSession,
        stationSlug: String,
        currentToken: String?,
        takeover: Boolean,
    ): StationInstanceDecision {
        val response = client.post(config.resolve("/api/stations/$stationSlug/instance")) {
            header(HttpHeaders.Cookie, "session_id=${session.sessionCookie}")
            contentType(ContentType.Application.Json)
            // Sends {"station_instance_token": token-or-null, "takeover": bool}; a null
            // currentToken is written as explicit JSON null rather than left out.
            setBody(
                json.encodeToString(
                    JsonObject.serializer(),
                    JsonObject(
                        mapOf(
                            "station_instance_token" to (currentToken?.let { JsonPrimitive(it) } ?: JsonNull),
                            "takeover" to JsonPrimitive(takeover),
                        ),
                    ),
                ),
            )
        }
        check(response.status.isSuccess()) { "Station instance request failed: HTTP ${response.status.value}" }
        val responseText = response.bodyAsText()
        // Only the slug and takeover flag are logged, never the response text or token.
        Log.d(
            "OneShotStation",
            "stationInstance response station=$stationSlug takeover=$takeover",
        )
        // The body is read as a raw JsonObject instead of a model class because which fields
        // matter depends on "status".
        val body = json.parseToJsonElement(responseText).jsonObject
        val conflict = body["conflict"].objectOrNull()
        // "granted" must carry a token or requireNotNull throws. "conflict" and "displaced" both
        // take slug and name from the same "conflict" object, and both are null when that object
        // is absent. Any other status throws.
        return when (body.string("status")) {
            "granted" -> StationInstanceDecision.Granted(requireNotNull(body.string("station_instance_token")))
            "conflict" -> StationInstanceDecision.Conflict(
                stationSlug = conflict?.string("station_slug"),
                stationName = conflict?.string("station_name"),
            )
            "displaced" -> StationInstanceDecision.Displaced(
                stationSlug = conflict?.string("station_slug"),
                stationName = conflict?.string("station_name"),
            )
            else -> error("Unknown station instance status")
        }
    }

    suspend fun releaseStationInstance(
        session: AuthSession,
        stationSlug: String,
        token: String?,
    ): Boolean {
        val response = client.delete(config.resolve("/api/stations/$stationSlug/instance")) {
            header(HttpHeaders.Cookie, "session_id=${session.sessionCookie}")
            contentType(ContentType.Application.Json)
            setBody(
                json.encodeToString(
                    JsonObject.serializer(),
                    JsonObject(
                        mapOf(
                            "station_instance_token" to JsonPrimitive(token),
                        ),
                    ),
                ),
            )
        }
        Log.d(
            "OneShotStation",
            "stationInstance release station=$stationSlug status=${response.status.value}",
        )
        // The response body is never read; a failed release yields false instead of an exception.
        return response.status.isSuccess()
    }
}

private fun JsonElement?.objectOrNull(): JsonObject? = this as? JsonObject
