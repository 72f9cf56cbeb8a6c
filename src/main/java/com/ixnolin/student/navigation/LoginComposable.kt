/*
 * Renders the login destination and gives it two navigation callbacks that are both bound to the
 * same controller.
 */
package com.ixnolin.student.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixnolin.student.ui.screens.LoginScreen

internal class LoginComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        LoginScreen(
            onNavigateToHome = LoginToMainAction(navController),
            onNavigateToRegister = LoginToRegistrationAction(navController),
        )
    }
}
