package com.ixnolin.student.navigation

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.ixnolin.student.ui.screens.AskDoubtScreen
import com.ixnolin.student.ui.screens.HomeScreen
import com.ixnolin.student.ui.screens.LeaderboardScreen
import com.ixnolin.student.ui.screens.SettingsScreen

// ── 2. Main Bottom Nav Graph (Home & Tabs) ───────────────────────────────────
internal fun NavGraphBuilder.mainNavGraph(mainNavController: NavController) {
    // Both Home callbacks pop back to Home, keeping it, and reuse a copy already on top, so
    // repeated taps never stack the scanner or announcements and Back returns to Home.
    composable(BottomNavItem.Home.route)        { HomeScreen({ mainNavController.navigate(Screen.QrScanner.route) { launchSingleTop=true; popUpTo(BottomNavItem.Home.route){inclusive=false} } },{ mainNavController.navigate(Screen.Announcements.route) { launchSingleTop = true; popUpTo(BottomNavItem.Home.route){inclusive=false} } }) }
    composable(BottomNavItem.Leaderboard.route) { LeaderboardScreen() }
    composable(BottomNavItem.AskDoubt.route)   { AskDoubtScreen() }
    composable(BottomNavItem.Settings.route)    { SettingsScreen() }
}
