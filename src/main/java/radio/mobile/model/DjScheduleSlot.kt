/*
 * One DJ slot; its start and end times are kept as strings.
 */
package radio.mobile.model

data class DjScheduleSlot(
    val djId: String? = null,
    val djName: String,
    val imageUrl: String? = null,
    val startTime: String,
    val endTime: String,
    val showName: String = "",
)
