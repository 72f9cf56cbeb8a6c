/*
 * Inclusive pop rule used when registration is left through its back action.
 */
package com.ixnolin.student.navigation

import androidx.navigation.PopUpToBuilder

internal object RegistrationPopUp : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.inclusive = true
    }
}
