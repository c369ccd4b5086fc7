/*
 * Outbound text channel that the repository sends client messages through.
 */
package radio.mobile.repository

interface RadioSocket {
    suspend fun send(text: String)
}
