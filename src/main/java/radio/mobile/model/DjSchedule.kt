/*
 * Optional current DJ slot plus upcoming slots, empty by default.
 */
package radio.mobile.model

data class DjSchedule(
    val current: DjScheduleSlot? = null,
    val upcoming: List<DjScheduleSlot> = emptyList(),
)
