/*
 * Listening-intent store that keeps nothing: read always returns null, and write and clear do
 * nothing.
 */
package radio.mobile.station

private object NoopListeningIntentStore : ListeningIntentStore {
    override fun read(sessionCookie: String): ListeningIntent? = null

    override fun write(sessionCookie: String, listeningIntent: ListeningIntent) = Unit

    override fun clear() = Unit
}
