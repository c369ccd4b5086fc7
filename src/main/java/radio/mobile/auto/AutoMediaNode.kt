/*
 * Plain node value whose defaults give no artwork and mark it neither playable nor browsable.
 */
package radio.mobile.auto

data class AutoMediaNode(
    val id: String,
    val title: String,
    val subtitle: String,
    val artworkUri: String? = null,
    val playable: Boolean = false,
    val browsable: Boolean = false,
)
