/*
 * Holds connection state in Compose snapshot state, so composables that read `label` or `trouble`
 * recompose when either is assigned; `label` starts null and `trouble` starts false.
 */
package radio.mobile.ui.pager

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Observable connection state: an optional status `label` and a `trouble` flag. */
internal class ConnectionStatus {
    var label by mutableStateOf<String?>(null)
    var trouble by mutableStateOf(false)
}
