/*
 * Checks MobileConfig's URL rules. Paths and absolute URLs resolve against the base, and streamUrl
 * drops a blank token. Cleartext http is accepted only with allowCleartextLocalhost and only for
 * localhost or 127.0.0.1.
 */
package radio.mobile.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class MobileConfigTest {
    @Test
    fun resolvesPathsAndStreamUrlAgainstTheBase() {
        // The base's trailing slash is not doubled in resolved paths.
        val config = MobileConfig("https://radio.test/")

        assertEquals("https://radio.test/api/selfies", config.resolve("/api/selfies"))
        assertEquals("https://cdn.test/a.png", config.resolve("https://cdn.test/a.png"))
        assertEquals("https://radio.test/stream.mp3?token=t1", config.streamUrl("t1"))
        // A blank token gives the bare stream URL with no query.
        assertEquals("https://radio.test/stream.mp3", config.streamUrl(" "))
    }

    @Test
    fun cleartextIsAllowedOnlyForLocalhostWhenEnabled() {
        assertThrows(IllegalArgumentException::class.java) { MobileConfig("http://localhost:8080") }
        assertThrows(IllegalArgumentException::class.java) {
            MobileConfig("http://radio.test", allowCleartextLocalhost = true)
        }
        val local = MobileConfig("http://localhost:8080", allowCleartextLocalhost = true)
        assertEquals("http://localhost:8080/login", local.resolve("login"))
        // On a cleartext base, an absolute http URL to another host is refused.
        assertThrows(IllegalArgumentException::class.java) { local.resolve("http://radio.test/x") }
        val loopback = MobileConfig("http://127.0.0.1:8080", allowCleartextLocalhost = true)
        assertEquals("http://127.0.0.1:8080/login", loopback.resolve("login"))
        assertThrows(IllegalArgumentException::class.java) { MobileConfig("http://:8080", allowCleartextLocalhost = true) }
    }
}
