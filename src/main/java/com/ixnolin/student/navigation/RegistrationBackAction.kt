/*
 * Back from registration navigates to login explicitly instead of popping, and it removes
 * registration from the stack.
 */
package com.ixnolin.student.navigation

import androidx.navigation.NavHostController

internal class RegistrationBackAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.Login.route, RegistrationBackOptions)
    }
}
