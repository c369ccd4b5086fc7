package radio.mobile.service

import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * Matches 401 or 403 after HTTP or status, such as "HTTP 401" or "status code: 403", or "401
 * Unauthorized" and "403 Forbidden". A null message never matches.
 */
fun isWebSocketAuthFailure(error: Throwable): Boolean {
    val message = error.message.orEmpty()
    return Regex("\\b(?:HTTP|status(?: code)?)\\s*[:=]?\\s*(401|403)\\b", RegexOption.IGNORE_CASE)
        .containsMatchIn(message) ||
        Regex("\\b(401\\s+Unauthorized|403\\s+Forbidden)\\b", RegexOption.IGNORE_CASE)
            .containsMatchIn(message)
}

fun isTrustedMediaControllerPackage(packageName: String, appPackageName: String): Boolean {
    if (packageName == appPackageName) {
        return true
    }

    // Any package not listed here, other than the app itself, is rejected.
    return packageName in setOf(
        "android",
        "com.android.systemui",
        "com.google.android.projection.gearhead",
        "com.google.android.gms",
        "com.android.car.media",
        "com.android.car.carlauncher",
        "com.google.android.apps.automotive.media",
        "com.google.android.apps.automotive.templates.host",
        "com.android.bluetooth",
    )
}
