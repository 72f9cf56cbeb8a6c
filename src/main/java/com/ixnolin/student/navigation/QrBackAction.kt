/*
 * Callback that pops the top entry off the back stack when the QR scanner asks to go back.
 */
package com.ixnolin.student.navigation

import androidx.navigation.NavHostController

internal class QrBackAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
