// Stand-in for the app's radio server: the looping queue clock, DJ schedule and selfie archive
// behind StandInRadioServer, used by the start command and the tests.
package radio.mobile.stubs

import java.net.URLEncoder
import java.time.Instant
import java.util.Locale
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal fun json(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is List<*> -> JsonArray(value.map(::json))
    else -> JsonPrimitive(value.toString())
}

/** A JSON object of [fields]; null values are left out (pass JsonNull for an explicit null). */
internal fun obj(vararg fields: Pair<String, Any?>) = JsonObject(fields.filter { it.second != null }.associate { it.first to json(it.second) })

/** Plays [tracks] in a loop from [startedAt]; item ids number the plays since then ("item-0", "item-1", ...). */
internal class StandInQueue(private val startedAt: Long) {
    private class Track(val type: String, val title: String, val artist: String, val album: String?, val seconds: Int, val bpm: Int?)
    private class Dj(val id: String, val name: String, val show: String)

    private val tracks = listOf(
        Track("station_id", "Station ID", "", null, 8, null),
        Track("song", "Harbour Lights", "The Quiet Fleet", "Low Tide", 40, 96),
        Track("song", "Paper Satellites", "Mira Okafor", "Orbit Songs", 35, 120),
        Track("dj_segment", "Between the Records", "DJ Nova", null, 15, null),
        Track("song", "Copper Rain", "Lenny Vasquez", null, 30, 104),
    )
    private val loopSeconds = tracks.sumOf { it.seconds }
    private val djs = listOf(Dj("dj-1", "DJ Nova", "Night Drive"), Dj("dj-2", "Mara Lune", "Morning Static"), Dj("dj-3", "Tomas Reyes", "Open Air"))

    /** The play running at [millis] (wall clock) and its position in seconds. */
    private fun playAt(millis: Long): Pair<Long, Double> {
        val elapsed = (millis - startedAt).coerceAtLeast(0) / 1000.0
        val loops = (elapsed / loopSeconds).toLong()
        var position = elapsed - loops * loopSeconds
        var index = 0
        while (position >= tracks[index].seconds) position -= tracks[index++].seconds
        return loops * tracks.size + index to position
    }

    private fun track(play: Long) = tracks[(play % tracks.size).toInt()]

    fun playIndex() = playAt(System.currentTimeMillis()).first

    /** The queue from the current item on: version is the play count, so it grows with every change. */
    fun queueSync(): JsonObject {
        val current = playIndex()
        val items = (current until current + tracks.size).map { play ->
            val t = track(play)
            val image = when (t.type) {
                "song" -> "/api/track-image?artist=${enc(t.artist)}" + (t.album?.let { "&album=${enc(it)}" } ?: "")
                "dj_segment" -> "/api/dj-image/${djs.first { it.name == t.artist }.id}"
                else -> null
            }
            obj("item_id" to "item-$play", "item_type" to t.type, "title" to t.title, "artist" to t.artist, "album" to t.album,
                "image_url" to image, "duration" to t.seconds, "bpm" to t.bpm)
        }
        return obj("type" to "queue_sync", "version" to current, "items" to items, "current_item_id" to "item-$current")
    }

    /**
     * A new stream's ICY titles by stream time: CURRENT_ITEM (ID, DUR, POS, REM) when the item
     * changes and every 10th block, TIME (ID, POS, REM) every 4th block, else none.
     */
    fun icyTitles(): (Long) -> String? {
        var lastPlay = -1L
        var block = 0
        return { millis ->
            val (play, position) = playAt(millis)
            val duration = track(play).seconds.toDouble()
            val timing = "POS:${num(position)}|REM:${num(duration - position)}"
            val n = block++
            when {
                play != lastPlay || n % 10 == 0 -> "CMD:CURRENT_ITEM|ID:item-$play|DUR:${num(duration)}|$timing".also { lastPlay = play }
                n % 4 == 0 -> "CMD:TIME|ID:item-$play|$timing"
                else -> null
            }
        }
    }

    fun hour() = System.currentTimeMillis() / 3_600_000

    /** One-hour DJ slots on the wall clock, rotating through [djs]: the current one and the next three. */
    fun schedule(): JsonObject {
        fun slot(hour: Long) = djs[(hour % djs.size).toInt()].let {
            obj("dj_id" to it.id, "dj_name" to it.name, "show_name" to it.show,
                "start_time" to Instant.ofEpochSecond(hour * 3600).toString(), "end_time" to Instant.ofEpochSecond((hour + 1) * 3600).toString())
        }
        val now = hour()
        return obj("type" to "schedule_update", "current" to slot(now), "upcoming" to (1..3).map { slot(now + it) })
    }

    /** A page of the 30 seeded selfies, newest first; the cursor is the last item's number. Null for a bad cursor. */
    fun selfies(limit: Int, before: Int?): JsonObject? {
        if (before != null && before !in 1..SELFIES + 1) return null
        val numbers = ((before ?: (SELFIES + 1)) - 1 downTo 1).take(limit)
        val items = numbers.map { n ->
            val dj = djs[n % djs.size]
            val at = Instant.ofEpochMilli(startedAt - (SELFIES - n + 1) * 3_600_000L)
            obj("id" to "selfie-$n", "dj_id" to dj.id, "dj_name" to dj.name, "timestamp" to at.toString(),
                "taken_at" to at.minusSeconds(60).toString(), "caption" to "Selfie #$n with ${dj.name}",
                "image_url" to "/api/selfie-image/selfie-$n", "featured" to (n % 10 == 0))
        }
        val hasMore = (numbers.lastOrNull() ?: 1) > 1
        return obj("items" to items, "next_cursor" to if (hasMore) numbers.last().toString() else JsonNull, "has_more" to hasMore)
    }

    private companion object {
        const val SELFIES = 30
        fun enc(value: String) = URLEncoder.encode(value, Charsets.UTF_8)
        fun num(value: Double) = String.format(Locale.ROOT, "%.1f", value)
    }
}
