/*
 * Carries the callback that route content uses to request top-level navigation.
 */
package radio.mobile.navigation

data class AppNavigationActions(
    val navigateTo: (AppRoute) -> Unit,
)
