/*
 * Callback that pushes registration with default options and leaves login on the back stack
 * beneath it.
 */
package com.ixnolin.student.navigation

import androidx.navigation.NavHostController

internal class LoginToRegistrationAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.Registration.route)
    }
}
