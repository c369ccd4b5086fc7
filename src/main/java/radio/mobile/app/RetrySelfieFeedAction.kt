package radio.mobile.app

import radio.mobile.selfie.SelfieFeedViewModel

/** Retries loading the selfie feed through its view model. */
internal class RetrySelfieFeedAction(
    private val viewModel: SelfieFeedViewModel,
) : () -> Unit {
    /**
     * Implements () -> Unit so it can be passed directly as a callback.
     */
    override fun invoke() {
        viewModel.retry()
    }
}
