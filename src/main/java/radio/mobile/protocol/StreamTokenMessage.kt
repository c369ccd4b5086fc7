/*
 * Server message carrying a stream token, with the fixed type "stream_token".
 */
package radio.mobile.protocol

data class StreamTokenMessage(
    val token: String,
) : RadioServerMessage {
    override val type: String = "stream_token"
}
