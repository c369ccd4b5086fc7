/*
 * Turns raw server JSON text into typed RadioServerMessage values. parse reads the top-level
 * "type" key to pick a message class, then fills its fields through helpers for station items,
 * schedules and presence. Missing optional fields fall back to defaults instead of failing. Any
 * exception raised along the way comes back as a failed Result rather than being thrown.
 */
package radio.mobile.protocol

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

import radio.mobile.model.DjSchedule
import radio.mobile.model.DjScheduleSlot
import radio.mobile.model.ListenerPresence
import radio.mobile.model.StationItem
import radio.mobile.model.StationItemType

class RadioMessageParser(
    private val json: Json = Json {
        ignoreUnknownKeys = true
        /**
         * Lenient mode lets parsing accept relaxed JSON, such as unquoted keys.
         */
        isLenient = true
    },
) {
    // Malformed JSON, a top-level value that is not an object, or a stream_token frame without
    // "token" all end up as a failed Result.
    fun parse(raw: String): Result<RadioServerMessage> = runCatching {
        val obj = json.parseToJsonElement(raw).jsonObject
        // A missing type becomes "" and lands in UnknownMessage.
        when (obj.string("type").orEmpty()) {
            "status_connected" -> StatusConnectedMessage(
                streamToken = obj.string("stream_token"),
                totalListeners = obj.int("total_listeners") ?: 0,
                listenerPeak = obj.int("listener_peak") ?: 0,
                schedule = obj["schedule"]?.let(::parseSchedule),
            )

            "queue_sync" -> QueueSyncMessage(
                version = obj.int("version") ?: 0,
                items = obj.array("items").mapNotNull(::parseStationItem),
                currentItemId = obj.string("current_item_id"),
            )

            "schedule_update" -> ScheduleUpdateMessage(parseSchedule(obj))

            "presence" -> PresenceMessage(parsePresence(obj))

            "stream_token" -> StreamTokenMessage(requireNotNull(obj.string("token")))

            "error" -> ErrorMessage(
                code = obj.string("code"),
                message = obj.string("message"),
            )

            else -> UnknownMessage(obj.string("type").orEmpty())
        }
    }

    // Returns null for non-objects or items with neither "item_id" nor "id", so the queue drops
    // them. For example, [{"id":"a"},{"title":"x"}] keeps only "a", typed Unknown.
    private fun parseStationItem(element: JsonElement): StationItem? {
        val obj = element as? JsonObject ?: return null
        val itemId = obj.string("item_id") ?: obj.string("id") ?: return null
        // The fallback reads the item's own "type" key, not the frame's.
        val itemType = when (obj.string("item_type") ?: obj.string("type")) {
            "song" -> StationItemType.Song
            "dj_segment" -> StationItemType.DjSegment
            "station_id" -> StationItemType.StationId
            else -> StationItemType.Unknown
        }

        return StationItem(
            itemId = itemId,
            type = itemType,
            title = obj.string("title") ?: "OneShot Radio",
            artist = obj.string("artist") ?: obj.string("dj_name").orEmpty(),
            album = obj.string("album"),
            imageUrl = obj.string("imageUrl") ?: obj.string("image_url"),
            durationSeconds = obj.int("duration"),
            bpm = obj.int("bpm"),
            structureAnalysisJson = obj["structure_analysis"]?.let { json.encodeToString(JsonElement.serializer(), it) },
        )
    }

    // A non-object gives an empty default schedule. schedule_update passes the whole frame, so
    // "current" and "upcoming" are read from the top level there. status_connected passes the
    // nested "schedule" value instead.
    private fun parseSchedule(element: JsonElement): DjSchedule {
        val obj = element as? JsonObject ?: return DjSchedule()
        return DjSchedule(
            current = obj["current"]?.let(::parseScheduleSlot),
            upcoming = obj.array("upcoming").mapNotNull(::parseScheduleSlot),
        )
    }

    private fun parseScheduleSlot(element: JsonElement): DjScheduleSlot? {
        val obj = element as? JsonObject ?: return null
        return DjScheduleSlot(
            djId = obj.string("dj_id"),
            djName = obj.string("dj_name") ?: "Unknown DJ",
            imageUrl = obj.string("image_url"),
            startTime = obj.string("start_time") ?: return null,
            endTime = obj.string("end_time") ?: return null,
            showName = obj.string("show_name").orEmpty(),
        )
    }

    // An absent status counts as "online", an absent user_id as 0 and an absent is_bot as false.
    private fun parsePresence(obj: JsonObject): ListenerPresence = ListenerPresence(
        userId = obj.int("user_id") ?: 0,
        displayName = obj.string("display_name").orEmpty(),
        status = (obj.string("status") ?: "online").toPresenceStatus(),
        isBot = obj.boolean("is_bot") ?: false,
    )

}
