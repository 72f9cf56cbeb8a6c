/*
 * Renders the registration destination with two callbacks. Both lead to login and both remove
 * registration from the back stack.
 */
package com.ixnolin.student.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixnolin.student.ui.screens.RegistrationScreen

internal class RegistrationComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        RegistrationScreen(
            onNavigateBack = RegistrationBackAction(navController),
            onNavigateToLogin = RegistrationLoginAction(navController),
        )
    }
}
