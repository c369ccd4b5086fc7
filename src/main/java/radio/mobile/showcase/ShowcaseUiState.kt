/*
 * Immutable snapshot published by the showcase view model; the defaults mean nothing has been
 * fetched yet.
 */
package radio.mobile.showcase

data class ShowcaseUiState(
    // null until the first successful fetch.
    val listeners: Int? = null,
    // selfie image URIs.
    val selfieUris: List<String> = emptyList(),
    val djs: List<ShowcaseDj> = emptyList(),
)
