/*
 * Callback that pops the top entry off the controller's back stack when invoked.
 */
package com.ixnolin.student.navigation

import androidx.navigation.NavHostController

internal class AnnouncementsBackAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
