/*
 * Fallback server message that keeps only its type string.
 */
package radio.mobile.protocol

data class UnknownMessage(
    override val type: String,
) : RadioServerMessage
