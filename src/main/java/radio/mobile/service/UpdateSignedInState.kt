package radio.mobile.service

import radio.mobile.auth.AuthSession

internal fun RadioPlaybackService.updateSignedInState(storedSession: AuthSession?) {
    // Only presence counts; any stored session means signed in.
    signedIn = storedSession != null
    session?.notifyChildrenChanged("oneshot_root", 1, null)
}
