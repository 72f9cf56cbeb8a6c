/*
 * Four fixed bottom-bar destinations, each pairing a navigation route string with a Material icon
 * and a visible label; because they are objects of a sealed class, the set is closed and a when
 * over BottomNavItem can cover every case without an else.
 */
package com.ixnolin.student.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

sealed class BottomNavItem(val route: String, val icon: ImageVector, val label: String) {
    object Home : BottomNavItem("home", Icons.Filled.Home, "Home")
    object AskDoubt : BottomNavItem("ask_doubt", Icons.AutoMirrored.Filled.HelpOutline, "Ask Doubt")
    object Leaderboard : BottomNavItem("leaderboard", Icons.Filled.EmojiEvents, "Leaderboard")
    object Settings : BottomNavItem("settings", Icons.Filled.Settings, "Settings")
}
