/*
 * Common supertype of parsed server messages; type holds each one's wire name.
 */
package radio.mobile.protocol

interface RadioServerMessage {
    val type: String
}
