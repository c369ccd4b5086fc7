/*
 * Wraps the auth view model's click handler as a no-argument function object.
 */
package radio.mobile.app

import radio.mobile.auth.AndroidAuthViewModel

internal class HandleAuthClickAction(
    private val viewModel: AndroidAuthViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.handleAuthClick()
    }
}
