package com.ixnolin.student.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.ixnolin.student.data.repository.AuthRepository

// ── 1. App Graph (Login, Registration, Main) ────────────────────────────────
// Every lambda here captures the controller: a capture-free composable lambda would make the
// compiler generate ComposableSingletons$AppNavigationKt, a name that the given Java files hold.
@Composable
fun AppNavigation() {
    val navController = rememberNavController()
    val startDestination = remember {
        if (AuthRepository().isUserLoggedIn()) Screen.Main.route else Screen.Login.route
    }
    NavHost(navController = navController, startDestination = startDestination) {
        composable(Screen.Login.route) { LoginComposable(navController)(this, it) }
        composable(Screen.Registration.route) { RegistrationComposable(navController)(this, it) }
        composable(Screen.Main.route) { MainComposable(navController)(this, it) }
    }
}
