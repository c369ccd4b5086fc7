/*
 * Provides composition-wide connectivity and visibility signals: a static local holding the online
 * flag, and a composable that derives visibility from the current lifecycle.
 */
package radio.mobile.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * Whether the device is online. Defaults to true when no value is provided.
 */
val LocalNetworkOnline = staticCompositionLocalOf { true }

/**
 * Whether the app is visible, i.e. its lifecycle is at least STARTED.
 */
@Composable
fun rememberAppVisible(): Boolean {
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycle = lifecycleOwner.lifecycle
    // Collecting the state flow makes callers recompose whenever the lifecycle crosses STARTED,
    // for example when the app is backgrounded.
    val lifecycleState by lifecycle.currentStateFlow.collectAsState()
    return lifecycleState.isAtLeast(Lifecycle.State.STARTED)
}
