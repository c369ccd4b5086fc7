/*
 * Holds connection state in Compose snapshot state, so composables that read `label` or `trouble`
 * recompose when either is assigned; `label` starts null and `trouble` starts false.
 */
package radio.mobile.ui.pager

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Observable connection state: an optional status `label` and a `trouble` flag. The label is the
 * one currently shown by [ConnectionPill] (null hides it).
 */
class ConnectionStatus {
    /**
     * Both fields are snapshot state, so writes from the effect's coroutine recompose
     * ConnectionPill.
     */
    var label by mutableStateOf<String?>(null)
    /**
     * This flag is true only after a trouble label has really been published, not while the grace
     * delay is still running.
     */
    var trouble by mutableStateOf(false)
}
