/*
 * One DJ schedule entry as displayed, with its image URI and the cookie for fetching it.
 */
package radio.mobile.ui

data class MobileDjSlot(
    val djName: String,
    val showName: String,
    val imageUri: String?,
    val imageRequestCookie: String?,
    val startTime: String,
    val endTime: String,
)
