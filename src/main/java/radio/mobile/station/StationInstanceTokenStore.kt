/*
 * Reads and writes an instance token per base URL and session cookie; clear drops what is stored.
 */
package radio.mobile.station

interface StationInstanceTokenStore {
    fun readToken(baseUrl: String, sessionCookie: String): String?
    fun writeToken(baseUrl: String, sessionCookie: String, token: String)
    fun clear()
}
