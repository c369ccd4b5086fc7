/*
 * Takes each pending auth effect from a flow, runs its Android side through the injected
 * callbacks, then acknowledges that same effect by its id on the view model.
 */
package radio.mobile.app

import kotlinx.coroutines.flow.FlowCollector
import radio.mobile.auth.AndroidAuthEffect
import radio.mobile.auth.AndroidAuthPendingEffect
import radio.mobile.auth.AndroidAuthViewModel

/**
 * Executes auth-side Android effects (browser launch, callback-intent consumption) and
 * then acknowledges the specific emitted effect.
 */
internal class AuthEffectCollector(
    private val onOpenLogin: (String) -> Unit,
    private val onCallbackIntentConsumed: () -> Unit,
    private val authViewModel: AndroidAuthViewModel,
) : FlowCollector<AndroidAuthPendingEffect?> {
    override suspend fun emit(value: AndroidAuthPendingEffect?) {
        // Null means nothing is pending, so it is skipped and nothing is acknowledged.
        val pending = value ?: return
        when (val effect = pending.effect) {
            is AndroidAuthEffect.OpenLogin -> onOpenLogin(effect.loginUrl)
            AndroidAuthEffect.ConsumeCallbackIntent -> onCallbackIntentConsumed()
        }
        // Runs only after the callback returns, so a throwing callback leaves the id
        // unacknowledged.
        authViewModel.consumeEffect(pending.id)
    }
}
