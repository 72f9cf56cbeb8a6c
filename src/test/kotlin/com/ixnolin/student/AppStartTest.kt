/*
 * Checks the first screen at launch: login when nobody is signed in, and otherwise the four-tab
 * main screen without the login greeting once a student is signed in.
 */
package com.ixnolin.student

import com.ixnolin.student.data.repository.AuthRepository
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AppStartTest : UiTest() {
    @Test
    fun signedOutOpensLogin() {
        assertFalse(AuthRepository().isUserLoggedIn())
        Ui.start()
        Ui.waitForText("Welcome Back")
        assertTrue(Ui.has("Create an account"))
    }

    @Test
    fun signedInOpensMainWithItsFourTabs() {
        Ui.signedInStudent("21BCE1001")
        Ui.start()
        listOf("Home", "Ask Doubt", "Leaderboard", "Settings").forEach { Ui.waitForText(it) }
        assertFalse(Ui.has("Welcome Back"))
    }
}
