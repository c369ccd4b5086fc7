@file:JvmName("LastStationStoreKt")

package radio.mobile.station

import java.security.MessageDigest

fun sessionCookieHash(sessionCookie: String): String {
    val digest = MessageDigest.getInstance("SHA-256").digest(sessionCookie.encodeToByteArray())
    return digest.joinToString(separator = "") { byte -> "%02x".format(byte) }
}
