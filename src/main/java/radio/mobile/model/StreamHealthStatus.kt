package radio.mobile.model

/**
 * Declaration order fixes the ordinals, so new values go at the end.
 */
enum class StreamHealthStatus {
    Disconnected,   // No server connection or stream hasn't started
    Connecting,     // Attempting initial connection
    Live,          // Receiving audio successfully
    Reconnecting,  // Lost connection, attempting to reconnect
    Error,         // Connection failed
    Offline,       // No network
}
