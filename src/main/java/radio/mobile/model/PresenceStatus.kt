/*
 * Presence states a listener can have, used by ListenerPresence.
 */
package radio.mobile.model

enum class PresenceStatus { Online, LeanBack, Offline }
