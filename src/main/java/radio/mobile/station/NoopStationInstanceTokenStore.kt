/*
 * Token store that keeps nothing: readToken always returns null, and writeToken and clear do
 * nothing.
 */
package radio.mobile.station

private object NoopStationInstanceTokenStore : StationInstanceTokenStore {
    override fun readToken(baseUrl: String, sessionCookie: String): String? = null

    override fun writeToken(baseUrl: String, sessionCookie: String, token: String) = Unit

    override fun clear() = Unit
}
