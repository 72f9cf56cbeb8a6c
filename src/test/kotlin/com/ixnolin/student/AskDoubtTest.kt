/*
 * Exercises the Ask Doubt tab. A doubt with text and a picked photo is written under doubts and
 * listed as pending. An empty description is refused without writing anything. A view model
 * cleared before the data changes keeps only what it had loaded.
 */
package com.ixnolin.student

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import com.ixnolin.student.ui.viewmodels.AskDoubtViewModel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AskDoubtTest : UiTest() {
    @Before
    fun seedRoster() {
        // Putting 21BCE1001 on teacher t1's CSE101 roster is what makes CSE101 selectable and ties
        // the doubt to t1.
        Ui.seed("teachers/t1/classes/CSE101/students/21BCE1001", "Asha Rao")
    }

    @Test
    fun aDoubtWithAPhotoIsStoredAndListed() {
        val uid = Ui.signedInStudent("21BCE1001", "Asha Rao")
        val activity = Ui.start().get()
        Ui.click("Ask Doubt")
        Ui.click("CSE101")
        Ui.type("Describe your doubt", "Why is quicksort n log n?")
        Ui.click("Add Photo")
        val photo = File(Ui.context.cacheDir, "board.png")
        // Writes an 8×8 red PNG into the cache for the picker to return.
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Add Photo started an activity for a result, and answering it with the file's Uri plays
        // the part of the gallery.
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        Ui.click("Submit Doubt")
        Ui.waitForText("Doubt submitted")

        val doubt = Ui.read("doubts").children.single()
        assertEquals(uid, doubt.child("studentId").getValue(String::class.java))
        assertEquals("t1", doubt.child("teacherId").getValue(String::class.java))
        assertEquals("Asha Rao", doubt.child("studentName").getValue(String::class.java))
        // The image is expected inline as a base64 JPEG data URL, even though the picked file is a
        // PNG.
        assertTrue(doubt.child("fileUrl").getValue(String::class.java)!!.startsWith("data:image/jpeg;base64,"))
        Ui.waitForText("Why is quicksort n log n?")
        assertTrue(Ui.has("Pending"))
    }

    @Test
    fun anEmptyDoubtIsRefused() {
        Ui.signedInStudent("21BCE1001")
        Ui.start()
        Ui.click("Ask Doubt")
        Ui.click("CSE101")
        Ui.click("Submit Doubt")
        Ui.waitForText("Description cannot be empty")
        // doubts must still be absent, because validation stops before any write.
        assertFalse(Ui.read("doubts").exists())
    }

    @Test
    fun aClearedViewModelStopsListening() {
        val uid = Ui.signedInStudent("21BCE1001")
        // The model is cleared here, so the roster entry and the doubt seeded below must not reach
        // it.
        val model = Ui.cleared<AskDoubtViewModel>()
        Ui.seed("teachers/t2/classes/MAT201/students/21BCE1001", "Asha Rao")
        Ui.seed("doubts/d1", mapOf("studentId" to uid, "text" to "Why?"))
        // Only the slot loaded before clearing remains; MAT201, added afterwards, is missing, and
        // so is the doubt.
        assertEquals(listOf("CSE101"), model.enrolledSlots.value.map { it.courseName })
        assertTrue(model.myDoubts.value.isEmpty())
    }
}
