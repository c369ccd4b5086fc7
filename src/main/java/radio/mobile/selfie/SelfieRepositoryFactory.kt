/*
 * Builds a repository handle bound to one auth session.
 */
package radio.mobile.selfie

import radio.mobile.auth.AuthSession

interface SelfieRepositoryFactory {
    fun create(session: AuthSession): SelfieRepositoryHandle
}
