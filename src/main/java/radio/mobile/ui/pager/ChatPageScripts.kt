package radio.mobile.ui.pager

/** Builds the script that tells the Chat page whether it is currently visible. */
fun chatPageVisibilityScript(visible: Boolean): String =
    "window.OneShotMobileChatPage && window.OneShotMobileChatPage.setVisible($visible);"
