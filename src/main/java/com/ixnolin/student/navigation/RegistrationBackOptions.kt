/*
 * Options that remove everything up to and including the registration entry before login is
 * pushed.
 */
package com.ixnolin.student.navigation

import androidx.navigation.NavOptionsBuilder

internal object RegistrationBackOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigateOptions: NavOptionsBuilder) {
        navigateOptions.popUpTo(Screen.Registration.route, RegistrationPopUp)
    }
}
