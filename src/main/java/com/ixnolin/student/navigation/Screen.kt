/*
 * Five route strings for the app's top-level destinations, as a closed set of objects.
 */
package com.ixnolin.student.navigation

sealed class Screen(val route: String) {
    object Login : Screen("login")
    object Registration : Screen("registration")
    object Main : Screen("main")
    object QrScanner : Screen("qr_scanner")
    object Announcements : Screen("announcements")
}
