/*
 * Renders the main destination. It passes the whole controller rather than prebuilt callbacks, so
 * the main screen drives its own navigation.
 */
package com.ixnolin.student.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class MainComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        MainScreen(navController = navController)
    }
}
