package radio.mobile.app

import radio.mobile.selfie.SelfieFeedViewModel

/** Loads more of the selfie feed through its view model. */
internal class LoadMoreSelfieFeedAction(
    private val viewModel: SelfieFeedViewModel,
) : () -> Unit {
    /**
     * Implements () -> Unit so it can be passed directly as a callback.
     */
    override fun invoke() {
        viewModel.loadMore()
    }
}
