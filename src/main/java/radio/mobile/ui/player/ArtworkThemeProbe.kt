/*
 * Turns artwork into an accent colour by loading the image invisibly and handing the decoded
 * bitmap to ArtworkThemeColor.accentFromBitmap; the state overload forwards the address and cookie.
 * Missing artwork or a failed load reports null.
 */
package radio.mobile.ui.player

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.allowHardware
import coil3.toBitmap
import radio.mobile.ui.ArtworkThemeColor
import radio.mobile.ui.LeanBackUiState
import radio.mobile.ui.components.authenticatedCookie

@Composable
fun ArtworkThemeProbe(state: LeanBackUiState, onAccentColor: (Color?) -> Unit) {
    ArtworkThemeProbe(state.artworkUri, state.artworkRequestCookie, onAccentColor)
}

@Composable
fun ArtworkThemeProbe(artworkUri: String?, artworkRequestCookie: String?, onAccentColor: (Color?) -> Unit) {
    if (artworkUri == null) {
        // Keyed on artworkUri, so null is reported once when the address becomes null, not on
        // every recomposition.
        LaunchedEffect(artworkUri) { onAccentColor(null) }
        return
    }
    val context = LocalContext.current
    // Hardware bitmaps are turned off because their pixels cannot be read on the CPU, which colour
    // extraction needs.
    val request = ImageRequest.Builder(context)
        .data(artworkUri)
        .authenticatedCookie(artworkRequestCookie)
        .allowHardware(false)
        .build()
    // Invisible 1dp image, loaded only to read colours from the decoded bitmap.
    AsyncImage(
        model = request,
        contentDescription = null,
        modifier = Modifier.size(1.dp).alpha(0f),
        onSuccess = { onAccentColor(ArtworkThemeColor.accentFromBitmap(it.result.image.toBitmap())) },
        onError = { onAccentColor(null) },
    )
}
