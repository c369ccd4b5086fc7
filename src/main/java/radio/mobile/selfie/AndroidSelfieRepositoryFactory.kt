/*
 * Builds a SelfieRepositoryHandle for one session by wrapping a SelfieRepository in a
 * SelfieRepositoryAdapter; the repository's AndroidSelfieFeedClient is built from the injected
 * MobileConfig and that session.
 */
package radio.mobile.selfie

import javax.inject.Inject

import radio.mobile.auth.AuthSession
import radio.mobile.model.MobileConfig
import radio.mobile.network.AndroidSelfieFeedClient
import radio.mobile.repository.SelfieRepository

class AndroidSelfieRepositoryFactory @Inject constructor(
    private val config: MobileConfig,
) : SelfieRepositoryFactory {
    override fun create(session: AuthSession): SelfieRepositoryHandle {
        val repo = SelfieRepository(
            client = AndroidSelfieFeedClient(
                config,
                session,
            ),
        )
        return SelfieRepositoryAdapter(repo)
    }
}
