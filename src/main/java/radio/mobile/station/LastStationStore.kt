/*
 * Declares the last-station contract and sessionCookieHash, which returns the SHA-256 digest of
 * the cookie's UTF-8 bytes as 64 lowercase hex characters.
 */
package radio.mobile.station

import java.security.MessageDigest

interface LastStationStore {
    fun readLastStationId(): String?

    fun writeLastStationId(stationId: String)
}

fun sessionCookieHash(sessionCookie: String): String {
    val digest = MessageDigest.getInstance("SHA-256").digest(sessionCookie.encodeToByteArray())
    return digest.joinToString(separator = "") { byte -> "%02x".format(byte) }
}
