/*
 * Tests the login and registration screens against the in-memory FirebaseAuth. Registering returns
 * to login, and signing in reaches the main screen and stores the registration number. Bad input
 * shows FirebaseAuth's error text while the screen stays put.
 */
package com.ixnolin.student

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import com.ixnolin.student.data.repository.AuthRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AuthTest : UiTest() {
    @Test
    fun registeringThenSigningInLandsOnMainWithTheRegistrationNumberStored() {
        Ui.start()
        Ui.click("Create an account")
        Ui.type("Full Name", "Asha Rao")
        Ui.type("Registration Number", "21BCE1001")
        Ui.type("Email", "asha@uni.edu")
        Ui.type("Password", "secret1")
        Ui.click("Register")
        // After registering, the app shows login again instead of entering main.
        Ui.waitForText("Welcome Back")

        Ui.type("Email", "asha@uni.edu")
        Ui.type("Password", "secret1")
        Ui.click("Login")
        Ui.waitForText("Ask Doubt")
        Ui.waitForText("Asha Rao")
        // Login saves the registration number under registration_number in student_prefs, which
        // Ui.signedInStudent imitates.
        val prefs = Ui.context.getSharedPreferences("student_prefs", Context.MODE_PRIVATE)
        assertEquals("21BCE1001", prefs.getString("registration_number", null))
    }

    @Test
    fun aWrongPasswordOrAnEmptyFieldSaysWhyAndStays() {
        // registerWithEmail leaves Ben signed in, so signOut is needed for the app to open on
        // login.
        runBlocking { AuthRepository().registerWithEmail("Ben Iyer", "21BCE1002", "ben@uni.edu", "secret1") }
        FirebaseAuth.getInstance().signOut()
        Ui.start()
        Ui.type("Email", "ben@uni.edu")
        Ui.type("Password", "wrong-one")
        Ui.click("Login")
        // This is the failure text of signInWithEmailAndPassword for a known email with a
        // different password.
        Ui.waitForText("The password is invalid.")
        assertTrue(Ui.has("Welcome Back"))

        Ui.click("Create an account")
        Ui.type("Full Name", "Ben Iyer")
        // Email is left empty, so account creation fails the empty-field check.
        Ui.type("Password", "secret1")
        Ui.click("Register")
        Ui.waitForText("Email and password must not be empty.")
        assertTrue(Ui.has("Create Account"))
    }
}
