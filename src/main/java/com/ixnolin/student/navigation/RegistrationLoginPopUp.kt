/*
 * Marks the pop as inclusive, so the registration entry is removed as well.
 */
package com.ixnolin.student.navigation

import androidx.navigation.PopUpToBuilder

internal object RegistrationLoginPopUp : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.inclusive = true
    }
}
