// Stand-in for the app's radio server: the silent MP3 stream with ICY metadata and the solid-colour
// PNG images that StandInRadioServer serves, used by the start command and the tests.
package radio.mobile.stubs

import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.writeFully
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlinx.coroutines.delay

internal object StandInMedia {
    const val META_INT = 8192

    /** MPEG-1 Layer III, 128 kbps, 44.1 kHz, mono, no padding: 417 bytes, 1152 samples; zero side info decodes to silence. */
    private val silentFrame = ByteArray(417).also {
        it[0] = 0xFF.toByte(); it[1] = 0xFB.toByte(); it[2] = 0x90.toByte(); it[3] = 0xC4.toByte()
    }
    private const val FRAME_MICROS = 1152 * 1_000_000L / 44_100
    private const val HEAD_START_MILLIS = 3_000L

    /**
     * Writes silent frames at real-time pace, starting [HEAD_START_MILLIS] behind the clock so a
     * player can fill its buffer. With [metaInt] > 0 an ICY block follows every [metaInt] audio
     * bytes, titled by [title] for the stream time at that point (null: empty block).
     */
    suspend fun writeStream(out: ByteWriteChannel, metaInt: Int, title: (Long) -> String?) {
        val start = System.currentTimeMillis() - HEAD_START_MILLIS
        var frames = 0L
        var untilMeta = metaInt
        while (true) {
            val at = start + frames++ * FRAME_MICROS / 1000
            val wait = at - System.currentTimeMillis()
            if (wait > 0) {
                out.flush()
                delay(wait)
            }
            var offset = 0
            while (offset < silentFrame.size) {
                val n = if (metaInt > 0) minOf(untilMeta, silentFrame.size - offset) else silentFrame.size - offset
                out.writeFully(silentFrame, offset, offset + n)
                offset += n
                untilMeta -= n
                if (metaInt > 0 && untilMeta == 0) {
                    out.writeFully(metaBlock(title(at)))
                    untilMeta = metaInt
                }
            }
        }
    }

    /** One length byte (N), then N*16 bytes of "StreamTitle='...';" padded with zeros. */
    private fun metaBlock(title: String?): ByteArray {
        val text = title?.let { "StreamTitle='$it';".toByteArray() } ?: return byteArrayOf(0)
        val blocks = (text.size + 15) / 16
        return ByteArray(1 + blocks * 16).also { it[0] = blocks.toByte(); text.copyInto(it, 1) }
    }

    /** A 16x16 PNG in one colour taken from [key]'s hash. */
    fun png(key: String): ByteArray {
        val image = BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB)
        val rgb = key.hashCode() and 0xFFFFFF
        for (x in 0 until 16) for (y in 0 until 16) image.setRGB(x, y, rgb)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}
