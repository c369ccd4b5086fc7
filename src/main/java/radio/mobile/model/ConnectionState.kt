/*
 * Connection phases, with separate signed-out and error outcomes.
 */
package radio.mobile.model

enum class ConnectionState {
    Disconnected,
    Connecting,
    Connected,
    Reconnecting,
    SignedOut,
    Error,
}
