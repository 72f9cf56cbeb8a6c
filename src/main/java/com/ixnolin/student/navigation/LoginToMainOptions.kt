/*
 * Navigation options that pop everything up to and including the login entry, so login does not
 * stay beneath main.
 */
package com.ixnolin.student.navigation

import androidx.navigation.NavOptionsBuilder

internal object LoginToMainOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigateOptions: NavOptionsBuilder) {
        navigateOptions.popUpTo(Screen.Login.route, LoginPopUp)
    }
}
