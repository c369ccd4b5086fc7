/*
 * Decides to request notification permission only on Tiramisu or later when it is not granted, and
 * to continue only once it is granted.
 */
package radio.mobile

import android.os.Build

internal object NotificationPermissionGate {
  fun shouldRequest(sdkInt: Int, permissionGranted: Boolean): Boolean =
    sdkInt >= Build.VERSION_CODES.TIRAMISU && !permissionGranted

  fun shouldRunContinuationAfterRequest(granted: Boolean): Boolean = granted
}
