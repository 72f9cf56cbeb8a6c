/*
 * Tests ranking one course by attendance share and choosing the name shown on each row, and checks
 * that a cleared LeaderboardViewModel ignores later data.
 */
package com.ixnolin.student

import com.ixnolin.student.ui.viewmodels.LeaderboardViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LeaderboardTest : UiTest() {
    @Test
    fun ranksTheCourseByAttendanceWithNamesFromRosterUsersAndProfile() {
        // Builds a CSE101 session in which each listed registration number is present.
        fun session(teacher: String, vararg present: String) =
            mapOf("teacherId" to teacher, "slot" to "CSE101", "attendance" to present.associateWith { mapOf("timestamp" to 1L) })
        // s0 is the same slot under another teacher: it must not count.
        Ui.seed("sessions/s0", session("t2", "21BCE1001", "21BCE1003"))
        Ui.seed("sessions/s1", session("t1", "21BCE1001", "21BCE1002", "21BCE1003"))
        Ui.seed("sessions/s2", session("t1", "21BCE1001", "21BCE1002"))
        Ui.seed("sessions/s3", session("t1", "21BCE1001", "21BCE1002"))
        Ui.seed("sessions/s4", session("t1", "21BCE1002"))
        Ui.seed("teachers/t1/classes/CSE101/students", mapOf("21BCE1001" to "Roster Name", "21BCE1002" to mapOf("fullName" to "Ben Iyer")))
        Ui.seed("users/u3", mapOf("registrationNumber" to "21BCE1003", "fullName" to "Chitra Das"))
        Ui.signedInStudent("21BCE1001", "Asha Rao")
        Ui.start()
        Ui.click("Leaderboard")
        Ui.click("CSE101")
        Ui.waitForText("Chitra Das")

        // Starting at the first rank, nine texts make three rows of rank, name and percentage.
        val rows = Ui.texts().dropWhile { it != "#1" }.take(9)
        // Teacher t1 has four CSE101 sessions. 21BCE1002 attends all four (100%), 21BCE1001
        // attends three (75%) and 21BCE1003 attends one (25%). The signed-in student shows their
        // own name with (You) instead of the roster's name. Ben Iyer comes from the roster's
        // fullName field. Chitra Das is absent from the roster, so her name comes from the user
        // record matching her registration number.
        assertEquals(listOf("#1", "Ben Iyer", "100.0%", "#2", "Asha Rao (You)", "75.0%", "#3", "Chitra Das", "25.0%"), rows)
    }

    @Test
    fun aClearedViewModelStopsListening() {
        Ui.signedInStudent("21BCE1001")
        val model = Ui.cleared<LeaderboardViewModel>()
        Ui.seed("sessions/s1", mapOf("teacherId" to "t1", "slot" to "CSE101", "attendance" to mapOf("21BCE1001" to mapOf("timestamp" to 1L))))
        // The session was seeded after clearing, so courses must stay empty.
        assertTrue(model.courses.value.isEmpty())
    }
}
