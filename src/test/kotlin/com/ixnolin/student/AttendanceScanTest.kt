/*
 * Tests marking attendance by QR. The Scan QR button starts the barcode scanner, and each
 * simulated scan answers it with a JSON code naming a session and a creation time. A code that is
 * too old, or a session from a course the student is not on, is refused. Only a fresh code for the
 * student's own course writes an attendance entry.
 */
package com.ixnolin.student

import android.app.Activity
import android.content.Intent
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AttendanceScanTest : UiTest() {
    /** The camera's part: the scanner activity hands the code back as its result. */
    private fun scan(activity: Activity, sessionId: String, age: Long = 0) {
        // Each scan consumes the newest activity started for a result, so Scan Again must relaunch
        // the scanner before the next call.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, started.intent.component?.className)
        // For example, s1 with age 31000 gives a t that is 31 seconds before now.
        val code = """{"s":"$sessionId","t":${System.currentTimeMillis() - age}}"""
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, code))
    }

    @Test
    fun aFreshCodeMarksAttendanceAndExpiredOrForeignCodesAreRefused() {
        Ui.seed("teachers/t1/classes/CSE101/students/21BCE1001", "Asha Rao")
        Ui.seed("sessions/s1", mapOf("teacherId" to "t1", "slot" to "CSE101"))
        Ui.seed("sessions/s2", mapOf("teacherId" to "t2", "slot" to "PHY110"))
        Ui.signedInStudent("21BCE1001")
        val activity = Ui.start().get()
        Ui.click("Scan QR")

        // 31 seconds is past the app's limit, so this code counts as expired.
        scan(activity, "s1", age = 31_000)
        Ui.waitForText("QR code has expired.")
        Ui.click("Scan Again")
        // s2 belongs to teacher t2's PHY110, and that roster does not list 21BCE1001.
        scan(activity, "s2")
        Ui.waitForText("You are not registered in this course.")
        assertFalse(Ui.read("sessions/s2/attendance").exists())

        Ui.click("Scan Again")
        scan(activity, "s1")
        Ui.waitForText("Attendance marked successfully!")
        // Attendance is keyed by registration number, and a scan records manual as false.
        assertNotNull(Ui.read("sessions/s1/attendance/21BCE1001/timestamp").getValue(Long::class.java))
        assertEquals(false, Ui.read("sessions/s1/attendance/21BCE1001/manual").getValue(Boolean::class.java))
    }
}
