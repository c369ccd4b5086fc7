/*
 * Reports whether playback should resume by returning playRequested unchanged.
 */
package radio.mobile.service

internal fun RadioPlaybackService.shouldResumePlayback(): Boolean = playRequested
