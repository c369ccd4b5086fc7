/*
 * Fixed chat shortcuts, each pairing a shown label with starter draft text; every draft ends in a
 * space so typing continues after it.
 */
package radio.mobile.ui.pager

/** A chat shortcut: `label` is the text shown for it, `draft` the message text it provides. */
enum class ChatShortcut(val label: String, val draft: String) {
    Request("🎵 Request a song", "Can you play "),
    Set("✨ Ask for a set", "Can you put together a set of "),
    Hello("👋 Say hi", "Hi "),
}
