/*
 * Contract for storing and clearing one listening intent keyed by session cookie.
 */
package radio.mobile.station

interface ListeningIntentStore {
    fun read(sessionCookie: String): ListeningIntent?

    fun write(sessionCookie: String, listeningIntent: ListeningIntent)

    fun clear()
}
