/*
 * One DJ's name and optional image URI for the showcase.
 */
package radio.mobile.showcase

data class ShowcaseDj(
    val name: String,
    val imageUri: String?,
)
