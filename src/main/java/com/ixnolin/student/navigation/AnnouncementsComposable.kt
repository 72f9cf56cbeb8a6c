/*
 * Renders the announcements destination and wires the screen's back request to a pop of the shared
 * controller's back stack.
 */
package com.ixnolin.student.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixnolin.student.ui.screens.AnnouncementsScreen

internal class AnnouncementsComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A new back-action object is built on each recomposition, but it holds only the
        // controller reference.
        AnnouncementsScreen(
            onNavigateBack = AnnouncementsBackAction(navController)
        )
    }
}
