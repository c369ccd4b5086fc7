package radio.mobile.ui.components

import coil3.network.NetworkHeaders
import coil3.network.httpHeaders
import coil3.request.ImageRequest

// Sends the session cookie with the image request when one is available.
internal fun ImageRequest.Builder.authenticatedCookie(cookie: String?): ImageRequest.Builder {
    // A null or blank cookie sends no Cookie header. The value goes in verbatim after session_id=,
    // and set replaces any Cookie header already on the request.
    if (!cookie.isNullOrBlank()) {
        httpHeaders(
            NetworkHeaders.Builder()
                .set("Cookie", "session_id=$cookie")
                .build(),
        )
    }
    // Returns the same builder, with or without the header, so the call chains.
    return this
}
