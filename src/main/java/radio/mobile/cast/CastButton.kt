/*
 * Shows the Cast device picker in Compose only when a Cast context can be obtained, by wrapping
 * the platform MediaRouteButton in an AndroidView. CastButton asks rememberCastEnabled first and
 * returns before emitting any layout when it answers false, so the slot takes no space.
 */
package radio.mobile.cast

import android.content.Context
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastButtonFactory

/**
 * Whether Cast is usable in this context. When it is not (no receiver app id
 * or no Google Play services), [CastButton] renders nothing.
 */
@Composable
fun rememberCastEnabled(): Boolean {
    val context = LocalContext.current
    // Keyed on the context, so the lookup, which may create the shared Cast instance, reruns only
    // when the context changes and not on every recomposition.
    return remember(context) { CastSupport.castContext(context) != null }
}

@Composable
fun CastButton(modifier: Modifier = Modifier) {
    if (!rememberCastEnabled()) {
        return
    }
    AndroidView(
        factory = { ctx ->
            MediaRouteButton(ctx).also {
                // Hooks the button into the Cast framework so that it lists and connects to Cast
                // devices, using the application context rather than the view's context.
                CastButtonFactory.setUpMediaRouteButton(ctx.applicationContext, it)
            }
        },
        modifier = modifier.size(48.dp).testTag("cast_button"),
    )
}
