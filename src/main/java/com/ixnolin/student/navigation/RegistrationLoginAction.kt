/*
 * Callback for the screen's login link: it navigates to login and drops registration from the back
 * stack.
 */
package com.ixnolin.student.navigation

import androidx.navigation.NavHostController

internal class RegistrationLoginAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.Login.route, RegistrationLoginOptions)
    }
}
