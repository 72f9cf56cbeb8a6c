/*
 * Checks which announcements a signed-in student sees and in what order. It seeds five records
 * that differ in slot, allowed students, privacy and timestamp, then opens the full list from
 * home. It compares the shown titles and course labels, then goes back home to confirm that the
 * hidden one stays hidden there too.
 */
package com.ixnolin.student

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.annotation.Config

class AnnouncementsTest : UiTest() {
    @Test
    @Config(qualifiers = "h800dp")
    fun showsTheAnnouncementsForEveryoneAndForThisStudentNewestFirst() {
        // Builds one announcement record; by default it is public and names no allowed students.
        fun announcement(title: String, slot: String, timestamp: Long, allowed: List<String> = emptyList(), isPrivate: Boolean = false) =
            mapOf("title" to title, "body" to "Details", "slot" to slot, "timestamp" to timestamp, "allowedStudents" to allowed, "isPrivate" to isPrivate)
        Ui.seed("announcements/a1", announcement("Exam schedule", "All Classes", 1_000))
        Ui.seed("announcements/a2", announcement("Lab feedback", "CSE101", 2_000, listOf("21BCE0001", "21BCE1001")))
        Ui.seed("announcements/a3", announcement("Resubmit lab", "CSE101", 3_000, listOf("21BCE9999")))
        Ui.seed("announcements/a4", announcement("Staff only", "All Classes", 4_000, isPrivate = true))
        Ui.seed("announcements/a5", announcement("Your viva", "CSE101", 500, listOf("21BCE1001"), isPrivate = true))
        Ui.signedInStudent("21BCE1001")
        Ui.start()
        Ui.click("View all")
        Ui.waitForText("Announcements")

        val titles = Ui.texts().filter { it in setOf("Exam schedule", "Lab feedback", "Resubmit lab", "Staff only", "Your viva") }
        // Student 21BCE1001 sees a1 (all classes, public), a2 (lists them) and a5 (private but
        // lists them), but not a3 (lists only another student) or a4 (private, lists nobody);
        // ordered by timestamps 2000, 1000 and 500 that gives a2, a1, a5.
        assertEquals(listOf("Lab feedback", "Exam schedule", "Your viva"), titles)
        // Each row shows its slot before a " · " separator, so the part before it gives each row's
        // course in screen order.
        val courses = Ui.texts().filter { " · " in it }.map { it.substringBefore(" · ") }
        assertEquals(listOf("CSE101", "All Classes", "CSE101"), courses)

        Ui.click("Back")
        Ui.waitForText("Latest Announcements")
        // The home list must apply the same filter, so the announcement meant for another student
        // is absent there as well.
        assertFalse(Ui.has("Resubmit lab"))
    }
}
