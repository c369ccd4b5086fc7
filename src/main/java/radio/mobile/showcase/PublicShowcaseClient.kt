/*
 * Fetches three public showcase feeds over plain GET requests and turns their JSON into Kotlin
 * values. Every public method goes through getJson, which resolves the path with config, sends the
 * request and returns a parsed JSON object or null. Each caller then reads its own fields and
 * falls back to null or an empty list whenever a level is missing. Image URLs are also passed
 * through config.resolve before they are returned.
 */
package radio.mobile.showcase

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import radio.mobile.model.MobileConfig

/**
 * Reads the public endpoints of the dashboard's showcase block:
 *   - GET /api/public/listener-stats            → the number of listeners online now
 *   - GET /api/public/selfies?limit=N           → image list from the selfie archive
 *   - GET /api/public/djs                       → DJs with their pictures
 *
 * No sign-in is needed. Request errors are not thrown;
 * null or an empty list is returned instead of data.
 */
class PublicShowcaseClient(
    private val config: MobileConfig,
    private val client: HttpClient = HttpClient(OkHttp),
    private val json: Json = Json { ignoreUnknownKeys = true },
) {
    /**
     * GET /api/public/listener-stats → the number of listeners online now
     *
     * Returns null if the server did not answer or the `current` field
     * is missing or not a number.
     */
    suspend fun listeners(): Int? {
        val body = getJson("/api/public/listener-stats") ?: return null
        // A value that cannot be read as an Int, such as 12.5 or a word, gives null rather than a
        // rounded count.
        return body["current"]?.jsonPrimitive?.intOrNull
    }

    /**
     * GET /api/public/selfies?limit=N → image URLs (at most [limit])
     *
     * Entries without `image_url` are skipped.
     */
    suspend fun selfieUris(limit: Int = 24): List<String> {
        val body = getJson("/api/public/selfies", "limit" to limit) ?: return emptyList()
        val items = body["items"]?.jsonArray ?: return emptyList()
        // Rows without image_url map to null and are dropped, so the result can be shorter than
        // the items array.
        return items.mapNotNull { row ->
            row.jsonObject["image_url"]?.jsonPrimitive?.contentOrNull?.let { config.resolve(it) }
        }
    }

    /**
     * GET /api/public/djs → DJs with their pictures
     *
     * DJs with `is_active == false` or without a name are skipped; imageUrl
     * is filled in when the API has one.
     */
    suspend fun djs(): List<ShowcaseDj> {
        val body = getJson("/api/public/djs") ?: return emptyList()
        val arr = body["djs"]?.jsonArray ?: return emptyList()
        // Only an explicit false removes a DJ. A missing or non-boolean is_active reads as null,
        // which is not false, so that DJ is kept.
        return arr.map { it.jsonObject }
            .filter { it["is_active"]?.jsonPrimitive?.booleanOrNull != false }
            .mapNotNull { row ->
                val name = row["name"]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                // A missing image_url leaves image null, and the DJ is still returned.
                val image = row["image_url"]?.jsonPrimitive?.contentOrNull?.let { config.resolve(it) }
                ShowcaseDj(name, image)
            }
    }

    fun close() = client.close()

    private suspend fun getJson(path: String, vararg params: Pair<String, Any>): JsonObject? {
        return try {
            val builder = HttpRequestBuilder().apply {
                url(config.resolve(path))
                // Each pair becomes a query parameter, so "limit" to 24 adds ?limit=24.
                for ((k, v) in params) parameter(k, v)
                method = HttpMethod.Get
            }
            val response = HttpStatement(builder, client).execute()
            // A non-2xx status returns null from getJson at once, before the body is read.
            if (!response.status.isSuccess()) return null

            val text = response.bodyAsText()
            // A valid body that is a JSON array or primitive throws here and is caught, so it
            // gives null like a network error.
            json.parseToJsonElement(text).jsonObject
        } catch (_: Throwable) {
            // Catching Throwable means callers only ever see a failure of any kind as null.
            null
        }
    }
}
