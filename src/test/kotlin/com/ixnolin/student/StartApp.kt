/*
 * Opens MainActivity once, prints every text on screen and saves a drawing of its window as a PNG
 * under target. It does not extend UiTest, so nothing resets the backend beforehand or closes the
 * activity afterwards.
 */
package com.ixnolin.student

import android.graphics.Bitmap
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start (README): MainActivity as a user opens it, its texts printed and its screen
 * saved as target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val activity = Ui.start().get()
        println(Ui.texts().joinToString("\n", "On the screen:\n"))
        File("target/start.png").outputStream().use { Ui.draw(activity).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/start.png")
    }
}
