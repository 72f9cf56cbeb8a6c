/*
 * Drives a student leaderboard screen from Firebase Realtime Database. At construction it loads
 * the signed-in user's profile name and attaches a live listener on all sessions, turning the
 * sessions that the stored registration number attended into a list of slot and teacher courses.
 * When the UI picks a course, fetchLeaderboard gathers that course's sessions, counts attendance
 * per registration number, resolves names from the teacher's roster and then from users or
 * students lookups, and publishes ranked percentages. Both loads share isLoading, so whichever
 * finishes first clears it. The sessions listener stays attached until onCleared removes it.
 */
package com.ixnolin.student.ui.viewmodels

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class LeaderboardViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Filled asynchronously by fetchCurrentUserName, so it may still be null when fetchLeaderboard
     * runs. That method fetches it again if it is missing.
     */
    private var currentUserName: String? = null
    private val database = FirebaseDatabase.getInstance()
    private val auth = FirebaseAuth.getInstance()

    private val _courses = MutableStateFlow<List<CourseInfo>>(emptyList())
    val courses: StateFlow<List<CourseInfo>> = _courses

    private val _leaderboard = MutableStateFlow<List<StudentRank>>(emptyList())
    val leaderboard: StateFlow<List<StudentRank>> = _leaderboard

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    // The sessions listener with its reference, removed in onCleared.
    private var sessionsListener: Pair<Query, ValueEventListener>? = null

    /**
     * Read once at construction. When it is null, fetchCourses returns early and courses stay
     * empty.
     */
    private val currentRegistrationNumber = application.getSharedPreferences("student_prefs", Context.MODE_PRIVATE)
        .getString("registration_number", null)

    init {
        fetchCurrentUserName()
        fetchCourses()
    }

    private fun fetchCurrentUserName() {
        // With no signed-in user no lookup happens and the name stays null.
        val user = auth.currentUser ?: return
        viewModelScope.launch {
            try {
                val snapshot = database.getReference("students")
                    .child(user.uid).child("profile/fullName")
                    .get().await()
                currentUserName = snapshot.getValue(String::class.java)
            } catch (e: Exception) {
                // A failure is only logged. currentUserName stays null, and fetchLeaderboard
                // retries the read.
                e.printStackTrace()
            }
        }
    }

    private fun fetchCourses() {
        if (currentRegistrationNumber == null) return
        // Cleared only by the listener's first onDataChange or by onCancelled.
        _isLoading.value = true
        
        // Listen to all sessions to find which courses this student is in
        val sessions = database.getReference("sessions")
        // The value listener receives the whole sessions node again on every change anywhere under
        // it. Keeping the reference in the pair lets onCleared detach the same listener.
        sessionsListener = sessions to sessions.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val courseMap = mutableMapOf<String, String>() // SlotName -> TeacherId
                for (s in snapshot.children) {
                    val attendance = s.child("attendance")
                    if (attendance.hasChild(currentRegistrationNumber)) {
                        val slot = s.child("slot").getValue(String::class.java)
                        val tId = s.child("teacherId").getValue(String::class.java)
                        if (slot != null && tId != null) {
                            // Keyed by slot name, so if two teachers have attended sessions with
                            // the same slot, the later one in snapshot order overwrites the
                            // earlier. Only one course is then listed for that slot.
                            courseMap[slot] = tId
                        }
                    }
                }
                // Replaces the list on each change. Its order follows the first appearance of each
                // slot in the snapshot.
                _courses.value = courseMap.map { CourseInfo(it.key, it.value) }
                _isLoading.value = false
            }
            // On cancel the previous course list is kept, and only the loading flag is reset.
            override fun onCancelled(error: DatabaseError) { _isLoading.value = false }
        })
    }

    fun fetchLeaderboard(course: CourseInfo) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // Make sure the current user's profile name is known
                if (currentUserName == null) {
                    val user = auth.currentUser
                    if (user != null) {
                        // Same read as fetchCurrentUserName, awaited here so the current user's
                        // row can show a name even if the init fetch has not finished.
                        currentUserName = database.getReference("students")
                            .child(user.uid).child("profile/fullName")
                            .get().await().getValue(String::class.java)
                    }
                }

                // 1. Fetch all sessions for this specific course and teacher
                val sessionsSnapshot = database.getReference("sessions")
                    .orderByChild("slot").equalTo(course.courseName)
                    .get().await()

                // Filter by teacherId
                val validSessions = sessionsSnapshot.children.filter {
                    // The query matches on slot only, so the teacher is filtered here on the
                    // client.
                    it.child("teacherId").getValue(String::class.java) == course.teacherId
                }

                // This count is the denominator for every percentage: all sessions of this slot
                // and teacher.
                val totalSessionsCount = validSessions.size
                if (totalSessionsCount == 0) {
                    // Returning inside try still runs the finally block, so isLoading is cleared.
                    _leaderboard.value = emptyList()
                    return@launch
                }

                // 2. Extract all student registration numbers and their attendance counts
                val studentAttendance = mutableMapOf<String, Int>()
                val studentRegsSet = mutableSetOf<String>()

                for (session in validSessions) {
                    val attendance = session.child("attendance")
                    for (student in attendance.children) {
                        val regNo = student.key ?: continue
                        studentRegsSet.add(regNo)
                        // Each attendance entry adds one per session. A student present in 3 of 4
                        // sessions ends at 3.
                        studentAttendance[regNo] = (studentAttendance[regNo] ?: 0) + 1
                    }
                }

                // 3. Map registration numbers to names from the class roster
                val studentNamesMap = mutableMapOf<String, String>()
                // A roster failure is only logged, so the leaderboard still builds from attendance
                // with fallback names.
                try {
                    val rosterSnapshot = database.getReference("teachers")
                        .child(course.teacherId).child("classes").child(course.courseName).child("students")
                        .get().await()
                    
                    for (s in rosterSnapshot.children) {
                        val regNo = s.key ?: continue
                        val name = s.child("fullName").getValue(String::class.java) 
                            ?: s.child("name").getValue(String::class.java)
                            ?: s.getValue(String::class.java)
                        if (name != null) studentNamesMap[regNo] = name
                        // Roster students with no attendance are added too, so they appear at 0%.
                        studentRegsSet.add(regNo)
                    }
                } catch (e: Exception) { e.printStackTrace() }

                // 4. Fallback: Fetch missing names from global database if not in roster
                val missingNames = studentRegsSet.filter { 
                    // The current user is skipped because their row always uses currentUserName.
                    studentNamesMap[it] == null && it != currentRegistrationNumber 
                }.map { regNo ->
                    async {
                        val name = getStudentNameFromGlobal(regNo)
                        regNo to name
                    }
                }.awaitAll()
                
                val nameMapFallback = missingNames.mapNotNull { (regNo, name) -> 
                    if (name != null) regNo to name else null 
                }.toMap()

                // 5. Build and sort the final list
                val leaderboardList = studentRegsSet.map { regNo ->
                    val count = studentAttendance[regNo] ?: 0
                    // For example, 3 attended of 4 sessions gives 75.0.
                    val percentage = (count.toFloat() / totalSessionsCount) * 100
                    val isMe = (regNo == currentRegistrationNumber)
                    
                    // The current user's name comes from their student profile
                    val displayName = if (isMe) currentUserName else (studentNamesMap[regNo] ?: nameMapFallback[regNo])
                    
                    // Rank starts at 0 and is set after sorting. The sort is stable, so tied
                    // percentages keep the set's insertion order (attendance first, then roster)
                    // and still get distinct consecutive ranks.
                    StudentRank(
                        rank = 0, 
                        name = displayName ?: "Student $regNo",
                        percentage = percentage,
                        isCurrentUser = isMe
                    )
                }.sortedByDescending { it.percentage }.mapIndexed { index, student ->
                    student.copy(rank = index + 1)
                }

                // If any step above throws, the list is emptied below, so no other course's stays.
                _leaderboard.value = leaderboardList
            } catch (e: Exception) {
                e.printStackTrace()
                // On any failure the list is emptied rather than left holding a previous course's
                // ranking.
                _leaderboard.value = emptyList()
            } finally {
                _isLoading.value = false
            }
        }
    }

    override fun onCleared() {
        // Detaches the live sessions listener. Coroutines in viewModelScope are cancelled with the
        // ViewModel.
        sessionsListener?.let { (query, listener) -> query.removeEventListener(listener) }
    }

    /**
     * Searches users by registrationNumber first, then students by profile/registrationNumber.
     * Only the first match is used, and any exception yields null.
     */
    private suspend fun getStudentNameFromGlobal(registrationNumber: String): String? {
        return try {
            val usersSnap = database.getReference("users")
                .orderByChild("registrationNumber").equalTo(registrationNumber)
                .get().await()
            if (usersSnap.exists()) {
                // If a users match exists but has no fullName, this returns null without trying
                // students.
                usersSnap.children.firstOrNull()?.child("fullName")?.getValue(String::class.java)
            } else {
                // Try deep search in students node
                val studentsSnap = database.getReference("students")
                    .orderByChild("profile/registrationNumber").equalTo(registrationNumber)
                    .get().await()
                studentsSnap.children.firstOrNull()?.child("profile/fullName")?.getValue(String::class.java)
            }
        } catch (e: Exception) { null }
    }
}
