/*
 * One DJ's display fields; only the name is required.
 */
package radio.mobile.station

data class DjUi(
    val name: String,
    val imageUri: String?,
    val imageRequestCookie: String?,
    val startTime: String?,
    val endTime: String?,
)
