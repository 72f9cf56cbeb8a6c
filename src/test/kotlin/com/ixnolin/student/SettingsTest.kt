/*
 * Tests the settings tab. The dark mode switch must change home's background, judged from one
 * drawn pixel. Logging out must sign out and restart the app at login.
 */
package com.ixnolin.student

import android.content.Intent
import com.ixnolin.student.data.repository.AuthRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Without this mode, Ui.draw's bitmap would not hold real pixels, and homeIsDark could not tell
 * the themes apart.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest : UiTest() {
    @Test
    fun darkModeTurnsHomesBackgroundDarkAndBack() {
        Ui.signedInStudent("21BCE1001")
        val activity = Ui.start().get()
        // Home's right margin, half way down, shows the theme's background.
        fun homeIsDark() = Ui.draw(activity).let { android.graphics.Color.red(it.getPixel(it.width - 2, it.height / 2)) < 128 }
        assertFalse(homeIsDark())
        // The first pass turns dark mode on and expects dark; the second turns it off again.
        for (dark in listOf(true, false)) {
            Ui.click("Settings")
            Ui.click("Dark mode")
            Ui.click("Home")
            Ui.waitForText("Your Attendance")
            assertEquals(dark, homeIsDark())
        }
    }

    @Test
    fun logOutReturnsToLogin() {
        Ui.signedInStudent("21BCE1001")
        val controller = Ui.start()
        Ui.click("Settings")
        Ui.click("Log out")
        assertFalse(AuthRepository().isUserLoggedIn())

        val restart = shadowOf(controller.get()).nextStartedActivity
        // The restart intent clears the task. The test closes the old activity itself and then
        // starts the new one from that intent, to check that it opens on login.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        controller.pause().stop().destroy()
        Ui.start(restart)
        Ui.waitForText("Welcome Back")
        assertFalse(Ui.has("Ask Doubt"))
    }
}
