/*
 * Covers three data paths below the screens. The first is the live distraction counter written
 * when the app leaves the foreground. The second is the order of recent notes from
 * NotesRepository. The third is the sync flag on attendance rows in the local Room database.
 */
package com.ixnolin.student

import com.ixnolin.student.data.local.AttendanceEntity
import com.ixnolin.student.data.local.IxnolinDatabase
import com.ixnolin.student.data.repository.NotesRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class DataTest : UiTest() {
    @Test
    fun leavingTheAppCountsADistractionEachTime() {
        val uid = Ui.signedInStudent("21BCE1001")
        val controller = Ui.start()
        // Each pause and stop followed by restart and resume counts as one departure, so two
        // rounds must give 2; settling between steps lets each lifecycle callback's write finish.
        repeat(2) {
            controller.pause().stop()
            Ui.settle()
            controller.restart().resume()
            Ui.settle()
        }
        assertEquals(2L, Ui.read("analytics/live/$uid/distractedCount").getValue(Long::class.java))
    }

    @Test
    fun recentNotesComeNewestFirst() {
        // Upload dates 100, 300 and 200 must come back sorted by date descending: n2, n3, n1.
        listOf("n1" to 100L, "n2" to 300L, "n3" to 200L).forEach { (id, date) ->
            Ui.seed("notes/$id", mapOf("classId" to "CSE101", "fileUrl" to "notes/$id.pdf", "aiSummary" to "Summary", "uploadDate" to date))
        }
        val notes = runBlocking { NotesRepository().getRecentNotes() }
        assertEquals(listOf("n2", "n3", "n1"), notes.map { it.id })
        assertEquals("notes/n1.pdf", notes.last().fileUrl)
    }

    @Test
    fun attendanceRecordsStayOnTheDeviceUntilSynced() {
        val dao = IxnolinDatabase.getDatabase(Ui.context).attendanceDao()
        runBlocking {
            dao.insertRecord(AttendanceEntity(studentId = "21BCE1001", classId = "c1", subjectId = "CSE101", timestamp = "t1", token = "a"))
            dao.insertRecord(AttendanceEntity(studentId = "21BCE1001", classId = "c2", subjectId = "CSE101", timestamp = "t2", token = "b"))
            val first = dao.getUnsyncedRecords().single { it.token == "a" }
            // Writing back a copy of a with isSynced true removes it from the unsynced query,
            // leaving only b.
            dao.updateRecords(listOf(first.copy(isSynced = true)))
            assertEquals(listOf("b"), dao.getUnsyncedRecords().map { it.token })
        }
    }
}
