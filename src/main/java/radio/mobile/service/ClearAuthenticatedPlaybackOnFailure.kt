/*
 * Delegates to the service's clearAuthenticatedPlayback when playback fails.
 */
package radio.mobile.service

internal fun RadioPlaybackService.clearAuthenticatedPlaybackOnFailure() {
    clearAuthenticatedPlayback()
}
