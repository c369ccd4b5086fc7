/*
 * Defines the three top-level destinations with their route strings, and picks one of them from
 * AppUiState.
 */
package radio.mobile.navigation

import radio.mobile.app.AppUiState

sealed class AppRoute(val route: String) {
    data object SignedOut : AppRoute("signed_out")

    data object StationSelection : AppRoute("station_selection")

    data object Listening : AppRoute("listening")

    companion object {
        val entries: List<AppRoute>
            get() = listOf(SignedOut, StationSelection, Listening)

        /**
         * Sign-in is checked first, so a signed-out state maps to SignedOut even when
         * showStationIndex is true.
         */
        fun from(state: AppUiState): AppRoute = when {
            !state.signedIn -> SignedOut
            state.showStationIndex -> StationSelection
            else -> Listening
        }
    }
}
