/*
 * Groups the DJ slot on air now with the upcoming ones, both empty by default.
 */
package radio.mobile.ui

data class MobileDjSchedule(
    val current: MobileDjSlot? = null,
    val upcoming: List<MobileDjSlot> = emptyList(),
)
