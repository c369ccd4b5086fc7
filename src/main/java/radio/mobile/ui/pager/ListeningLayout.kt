package radio.mobile.ui.pager

/** How the listening screen is arranged: phone, tablet two-pane, or tablet slide-over. */
internal enum class ListeningLayout { Phone, TabletTwoPane, TabletSlideOver }
