/*
 * Pop-up rule that also removes the entry of the target route itself.
 */
package com.ixnolin.student.navigation

import androidx.navigation.PopUpToBuilder

internal object LoginPopUp : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.inclusive = true
    }
}
