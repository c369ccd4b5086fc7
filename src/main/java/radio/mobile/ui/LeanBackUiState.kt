/*
 * Bundles into one immutable value the track text, artwork, timing, connection and button state
 * for a lean-back radio display.
 */
package radio.mobile.ui

import radio.mobile.model.StreamHealthStatus

/**
 * As a data class it gets generated equals and copy, so updates come from copying with changed
 * fields; the track texts, artworkUri, visualizerUrl, the connection, status and auth labels,
 * streamHealth and the five Boolean flags have no defaults and must be passed at construction.
 */
data class LeanBackUiState(
    val stationTitle: String = "OneShot Radio",
    val stationSubtitle: String = "Live lean-back radio",
    val title: String,
    val subtitle: String,
    val nextTitle: String,
    val nextSubtitle: String,
    val artworkUri: String?,
    val artworkRequestCookie: String? = null,
    val nextArtworkUri: String? = null,
    val nextArtworkRequestCookie: String? = null,
    val djSchedule: MobileDjSchedule = MobileDjSchedule(),
    val visualizerUrl: String,
    val bpm: Int? = null,
    val structureAnalysisJson: String? = null,
    val durationSeconds: Double? = null,
    val elapsedSeconds: Double? = null,
    val remainingSeconds: Double? = null,
    val timingSyncTimestampMillis: Long? = null,
    val connectionLabel: String,
    val statusLabel: String,
    val streamHealth: StreamHealthStatus,
    val signedIn: Boolean,
    val connected: Boolean,
    val listening: Boolean,
    val listenEnabled: Boolean,
    val stopEnabled: Boolean,
    val authButtonLabel: String,
    val listenButtonLabel: String = "Listen",
    val stopButtonLabel: String = "Stop",
)
