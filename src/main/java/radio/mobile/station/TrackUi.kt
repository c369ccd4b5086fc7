/*
 * One displayable track: title, optional artist, artwork address and request cookie.
 */
package radio.mobile.station

data class TrackUi(
    val title: String,
    val artist: String?,
    val imageUri: String?,
    val imageRequestCookie: String?,
)
