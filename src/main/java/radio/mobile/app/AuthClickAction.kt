package radio.mobile.app

import radio.mobile.auth.AndroidAuthViewModel

/** Forwards an auth click to the auth view model. */
internal class AuthClickAction(
    private val viewModel: AndroidAuthViewModel,
) : () -> Unit {
    /**
     * Implements () -> Unit so it can be passed directly as a click callback.
     */
    override fun invoke() {
        viewModel.handleAuthClick()
    }
}
