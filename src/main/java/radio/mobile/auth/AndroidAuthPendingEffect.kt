/*
 * Pairs one auth effect with a Long id for that pending instance.
 */
package radio.mobile.auth

internal data class AndroidAuthPendingEffect(
    val id: Long,
    val effect: AndroidAuthEffect,
)
