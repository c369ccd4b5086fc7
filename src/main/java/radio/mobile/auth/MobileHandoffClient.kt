/*
 * Suspending contract that exchanges a handoff callback for an AuthSession under a config, or
 * revokes a session.
 */
package radio.mobile.auth

import radio.mobile.model.MobileConfig

interface MobileHandoffClient {
    suspend fun exchange(
        config: MobileConfig,
        callback: AndroidHandoffCallback,
    ): AuthSession

    suspend fun revoke(
        config: MobileConfig,
        session: AuthSession,
    )
}
