/*
 * Queue snapshot: a version number, the parsed station items and the current item's id, if any.
 */
package radio.mobile.protocol

import radio.mobile.model.StationItem

data class QueueSyncMessage(
    val version: Int,
    val items: List<StationItem>,
    val currentItemId: String?,
) : RadioServerMessage {
    override val type: String = "queue_sync"
}
