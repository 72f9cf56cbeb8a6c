/*
 * Renders the QR scanner destination. Its only navigation hook is a back callback that pops the
 * shared controller's stack.
 */
package com.ixnolin.student.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixnolin.student.ui.screens.QrScannerScreen

internal class QrScannerComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        QrScannerScreen(
            onNavigateBack = QrBackAction(navController)
        )
    }
}
