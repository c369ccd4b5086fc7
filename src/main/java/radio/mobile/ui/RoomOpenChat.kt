package radio.mobile.ui

/** A parsed open-chat request: the chat filter and an optional room id. */
data class RoomOpenChat(val filter: String, val roomId: Long?)
