/*
 * A retry entry point that makes the same handleAuthClick call on the view model.
 */
package radio.mobile.app

import radio.mobile.auth.AndroidAuthViewModel

internal class RetryHandleAuthClickAction(
    private val viewModel: AndroidAuthViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.handleAuthClick()
    }
}
