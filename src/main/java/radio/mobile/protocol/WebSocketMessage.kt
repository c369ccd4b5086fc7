/*
 * Translates presence statuses to and from their wire strings and adds lenient field readers for
 * JSON objects. Encoding covers all three statuses, but decoding maps any unrecognised string to
 * Online.
 */
package radio.mobile.protocol

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

import radio.mobile.model.PresenceStatus

internal val PresenceStatus.wireValue: String
    get() = when (this) {
        PresenceStatus.Online -> "online"
        PresenceStatus.LeanBack -> "lean_back"
        PresenceStatus.Offline -> "offline"
    }

/**
 * Anything other than "lean_back" or "offline" becomes Online, including "online" itself and empty
 * or misspelled values.
 */
internal fun String.toPresenceStatus(): PresenceStatus =
    when (this) {
        "lean_back" -> PresenceStatus.LeanBack
        "offline" -> PresenceStatus.Offline
        else -> PresenceStatus.Online
    }

/**
 * A missing key or JSON null gives null, but a field holding an object or array throws instead of
 * returning null.
 */
internal fun JsonObject.string(name: String): String? = this[name]?.jsonPrimitive?.contentOrNull

internal fun JsonObject.int(name: String): Int? = this[name]?.jsonPrimitive?.intOrNull

internal fun JsonObject.boolean(name: String): Boolean? = this[name]?.jsonPrimitive?.booleanOrNull

/**
 * A missing key gives an empty list, while a present non-array value throws.
 */
internal fun JsonObject.array(name: String): List<JsonElement> = this[name]?.jsonArray?.toList().orEmpty()
