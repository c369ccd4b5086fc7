/*
 * Server error frame; both fields stay null when the payload omits them.
 */
package radio.mobile.protocol

data class ErrorMessage(
    val code: String?,
    val message: String?,
) : RadioServerMessage {
    override val type: String = "error"
}
