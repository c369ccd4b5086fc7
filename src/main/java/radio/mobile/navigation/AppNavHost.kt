/*
 * Keeps navigation in step with app state. The route derived from AppUiState becomes the start
 * destination, and a launched effect navigates again whenever that route changes. Each AppRoute is
 * registered as a destination that renders routeContent, and the actions it receives use the same
 * top-level navigation helper.
 */
package radio.mobile.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import radio.mobile.app.AppUiState

@Composable
fun AppNavHost(
    appState: AppUiState,
    routeContent: @Composable (AppRoute, AppNavigationActions) -> Unit,
) {
    val targetRoute = AppRoute.from(appState)
    val navController = rememberNavController()
    val navigateTo = remember(navController) {
        { route: AppRoute -> navController.navigateTopLevel(route) }
    }
    val navigationActions = AppNavigationActions(navigateTo)

    // Keyed on the route string, so it reruns only when the state maps to a different route. The
    // check skips navigation already done, as on first composition, where the start destination
    // already equals targetRoute.
    LaunchedEffect(targetRoute.route) {
        if (navController.currentDestination?.route != targetRoute.route) {
            navController.navigateTopLevel(targetRoute)
        }
    }

    NavHost(
        navController = navController,
        startDestination = targetRoute.route,
    ) {
        AppRoute.entries.forEach { route ->
            composable(route.route) {
                routeContent(route, navigationActions)
            }
        }
    }
}

private fun NavController.navigateTopLevel(route: AppRoute) {
    if (currentDestination?.route == route.route) {
        return
    }
    navigate(route.route) {
        launchSingleTop = true
        restoreState = false
        // Pops up to and including the start destination without saving state, so Back does not
        // return to an earlier top-level route.
        popUpTo(graph.findStartDestination().id) {
            inclusive = true
            saveState = false
        }
    }
}
