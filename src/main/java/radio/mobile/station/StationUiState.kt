package radio.mobile.station

/**
 * id is the only field compared when selecting.
 */
data class StationUiState(
    val id: String,
    val title: String,
    val iconUri: String
)
