/*
 * Callback that opens the main route with options that drop login from the back stack.
 */
package com.ixnolin.student.navigation

import androidx.navigation.NavHostController

internal class LoginToMainAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.Main.route, LoginToMainOptions)
    }
}
