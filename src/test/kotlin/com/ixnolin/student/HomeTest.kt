/*
 * Tests the home dashboard: per-course attendance computed from seeded sessions, the course
 * history dialog and the profile total. It also checks toasts for changes that arrive while main
 * is open, and that a cleared HomeViewModel ignores later data.
 */
package com.ixnolin.student

import com.ixnolin.student.ui.viewmodels.HomeViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class HomeTest : UiTest() {
    /**
     * Every timestamp is stored under the same key 21BCE1001, so a later one replaces an earlier
     * one, and a call without timestamps gives a session the student missed.
     */
    private fun session(teacher: String, slot: String, vararg attended: Long) = mapOf(
        "teacherId" to teacher,
        "slot" to slot,
        "attendance" to attended.associate { "21BCE1001" to mapOf("timestamp" to it, "manual" to false, "flagged" to false) }
    )

    @Test
    fun dashboardShowsEachCourseWithItsShareAndHistory() {
        Ui.seed("sessions/s1", session("t1", "CSE101", 1_760_000_000_000))
        Ui.seed("sessions/s2", session("t1", "CSE101"))
        Ui.seed("sessions/s3", session("t2", "MAT201", 1_760_100_000_000))
        Ui.seed("sessions/s4", session("t2", "MAT201", 1_760_200_000_000))
        Ui.seed("announcements/a1", mapOf("title" to "Exam schedule", "body" to "Out now", "slot" to "All Classes", "timestamp" to 5L))
        Ui.signedInStudent("21BCE1001", "Asha Rao")
        Ui.start()

        Ui.waitForText("Asha Rao")
        assertTrue(Ui.has("21BCE1001") && Ui.has("Exam schedule"))
        val texts = Ui.texts()
        // CSE101 has s1 attended and s2 missed, giving 1 of 2 or 50%; MAT201 has both s3 and s4,
        // giving 2 of 2 or 100%. Each course name is followed directly by its count and share.
        assertEquals(listOf("CSE101", "1 of 2 Sessions", "50%"), texts.subList(texts.indexOf("CSE101"), texts.indexOf("CSE101") + 3))
        assertEquals(listOf("MAT201", "2 of 2 Sessions", "100%"), texts.subList(texts.indexOf("MAT201"), texts.indexOf("MAT201") + 3))

        Ui.click("CSE101")
        Ui.waitForText("CSE101 History")
        assertTrue(Ui.has("Attendance: 1 of 2 sessions"))
        // Only the attended CSE101 session has a timestamp, so exactly one dated line is expected.
        assertEquals(1, Ui.texts().count { "2025" in it })
        Ui.click("Close")

        Ui.click("Asha Rao")
        Ui.waitForText("Student Profile")
        // The total counts every course: s1, s3 and s4 make 3.
        assertTrue(Ui.has("Total Marked Sessions: 3"))
    }

    @Test
    fun aNewAnnouncementAndAResolvedDoubtAreShownWhileMainIsOpen() {
        val uid = Ui.signedInStudent("21BCE1001")
        Ui.seed("doubts/d1", mapOf("studentId" to uid, "slotName" to "CSE101", "text" to "Why?", "resolved" to false))
        Ui.start()
        // Waiting for the empty announcement list makes sure main is showing before the changes
        // below arrive.
        Ui.waitForText("No announcements yet")

        // Changing only the resolved child while main is open must raise a toast that names the
        // doubt's slot.
        Ui.seed("doubts/d1/resolved", true)
        Ui.waitFor("no toast for the doubt") { ShadowToast.getTextOfLatestToast() == "Your CSE101 doubt has been resolved" }

        Ui.seed("announcements/a1", mapOf("title" to "Quiz moved", "slot" to "All Classes", "timestamp" to 9L))
        Ui.waitFor("no toast for the announcement") { ShadowToast.getTextOfLatestToast() == "New announcement: Quiz moved" }
    }

    @Test
    fun aClearedViewModelStopsListening() {
        Ui.signedInStudent("21BCE1001")
        val model = Ui.cleared<HomeViewModel>()
        Ui.seed("sessions/s1", session("t1", "CSE101", 1L))
        assertTrue(model.totalSessionsPerSlot.value.isEmpty())
    }
}
