/*
 * Side effects for the Android host: open login page, or consume callback intent.
 */
package radio.mobile.auth

internal sealed interface AndroidAuthEffect {
    data class OpenLogin(val loginUrl: String) : AndroidAuthEffect
    data object ConsumeCallbackIntent : AndroidAuthEffect
}
