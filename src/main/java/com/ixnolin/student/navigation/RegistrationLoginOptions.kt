/*
 * Options that pop back through registration, inclusive, so registration is gone once login is
 * shown.
 */
package com.ixnolin.student.navigation

import androidx.navigation.NavOptionsBuilder

internal object RegistrationLoginOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigateOptions: NavOptionsBuilder) {
        navigateOptions.popUpTo(Screen.Registration.route, RegistrationLoginPopUp)
    }
}
