/*
 * Schedule change pushed by the server, holding the fully parsed DJ schedule.
 */
package radio.mobile.protocol

import radio.mobile.model.DjSchedule

data class ScheduleUpdateMessage(
    val schedule: DjSchedule,
) : RadioServerMessage {
    override val type: String = "schedule_update"
}
