/*
 * Builds the JSON text frames the client sends to the radio server. Each function wraps its
 * arguments in a JsonObject whose "type" key names the request, then encodes it with the default
 * Json into one compact string ready to send. No state is shared, so calls can come in any order.
 */
package radio.mobile.protocol

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

import radio.mobile.model.PresenceStatus

object RadioClientMessages {
    /**
     * For listOf("a") this yields {"type":"subscribe_topics","topics":["a"]}; an empty list still
     * sends "topics":[].
     */
    fun subscribeTopics(topics: List<String>): String = Json.encodeToString(
        JsonObject.serializer(),
        JsonObject(
            mapOf(
                "type" to JsonPrimitive("subscribe_topics"),
                "topics" to JsonArray(topics.map(::JsonPrimitive)),
            ),
        ),
    )

    fun requestStreamToken(): String = Json.encodeToString(
        JsonObject.serializer(),
        JsonObject(
            mapOf("type" to JsonPrimitive("request_stream_token")),
        ),
    )

    /**
     * The status goes out as its wireValue string, not the enum name.
     */
    fun presenceStatus(status: PresenceStatus): String = Json.encodeToString(
        JsonObject.serializer(),
        JsonObject(
            mapOf(
                "type" to JsonPrimitive("presence_status"),
                "status" to JsonPrimitive(status.wireValue),
            ),
        ),
    )

    /**
     * Carries only the type key; any reply handling happens outside this object.
     */
    fun ping(): String = Json.encodeToString(
        JsonObject.serializer(),
        JsonObject(
            mapOf("type" to JsonPrimitive("ping")),
        ),
    )
}
