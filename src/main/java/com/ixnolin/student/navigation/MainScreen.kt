package com.ixnolin.student.navigation

import android.app.Application
import android.widget.Toast
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.ixnolin.student.ui.theme.IxnolinStudentTheme
import com.ixnolin.student.ui.viewmodels.HomeViewModel
import com.ixnolin.student.ui.viewmodels.HomeViewModelFactory
import kotlinx.coroutines.launch

private val tabs = listOf(BottomNavItem.Home, BottomNavItem.AskDoubt, BottomNavItem.Leaderboard, BottomNavItem.Settings)

/**
 * The tabs, with the scanner and announcements in the same graph, so that Home's callbacks can pop
 * back to Home. Dark mode and the announcement and doubt events come from HomeViewModel.
 */
@Composable
fun MainScreen(navController: NavHostController) {
    val context = LocalContext.current
    val homeViewModel: HomeViewModel = viewModel(factory = HomeViewModelFactory(context.applicationContext as Application))
    val isDarkMode by homeViewModel.isDarkMode.collectAsState()
    val mainNavController = rememberNavController()
    val currentEntry by mainNavController.currentBackStackEntryAsState()

    LaunchedEffect(homeViewModel) {
        launch {
            homeViewModel.newAnnouncementEvent.collect {
                Toast.makeText(context, "New announcement: ${it.title}", Toast.LENGTH_LONG).show()
            }
        }
        homeViewModel.doubtResolvedEvent.collect {
            Toast.makeText(context, "Your ${it.slotName} doubt has been resolved", Toast.LENGTH_LONG).show()
        }
    }

    IxnolinStudentTheme(darkTheme = isDarkMode) {
        Scaffold(bottomBar = {
            NavigationBar {
                tabs.forEach { item ->
                    NavigationBarItem(
                        selected = currentEntry?.destination?.route == item.route,
                        onClick = {
                            mainNavController.navigate(item.route) {
                                launchSingleTop = true
                                popUpTo(BottomNavItem.Home.route)
                            }
                        },
                        icon = { Icon(item.icon, contentDescription = null) },
                        label = { Text(item.label) }
                    )
                }
            }
        }) { innerPadding ->
            NavHost(mainNavController, BottomNavItem.Home.route, Modifier.padding(innerPadding)) {
                mainNavGraph(mainNavController)
                composable(Screen.QrScanner.route) { QrScannerComposable(mainNavController)(this, it) }
                composable(Screen.Announcements.route) { AnnouncementsComposable(mainNavController)(this, it) }
            }
        }
    }
}
