/*
 * Records sign-in from the stored session and refreshes the browse root.
 */
package radio.mobile.service

import radio.mobile.auth.AuthSession
import radio.mobile.auto.AndroidAutoBrowseTree

internal fun RadioPlaybackService.updateSignedInState(storedSession: AuthSession?) {
    // Any non-null session counts as signed in, and its contents are not checked.
    signedIn = storedSession != null
    session?.notifyChildrenChanged(AndroidAutoBrowseTree.ROOT_ID, 1, null)
}
