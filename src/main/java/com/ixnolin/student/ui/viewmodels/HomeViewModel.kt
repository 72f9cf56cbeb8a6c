/*
 * Feeds a student's home screen from Firebase. It reads the signed-in user and a stored
 * registration number, then keeps live Realtime Database listeners on sessions and on the
 * student's doubts, and collects the announcement stream for that number, publishing the results
 * as StateFlows. One-off alerts for a newly resolved doubt or a new announcement go out through
 * SharedFlows. The isFirstLoad flag gates those alerts so the initial load raises none. Dark mode
 * mirrors a preference through a change listener, and every database listener is recorded in
 * listeners and removed in onCleared.
 */
package com.ixnolin.student.ui.viewmodels

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ixnolin.student.data.model.Announcement
import com.ixnolin.student.data.model.AttendanceMarked
import com.ixnolin.student.data.model.Doubt
import com.ixnolin.student.data.repository.AnnouncementRepository
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    private val auth = FirebaseAuth.getInstance()
    private val database = FirebaseDatabase.getInstance()
    private val announcementRepository = AnnouncementRepository()

    private val prefs = application.getSharedPreferences("ixnolin_settings", Context.MODE_PRIVATE)

    private val _markedAttendance = MutableStateFlow<List<AttendanceMarked>>(emptyList())
    val markedAttendance: StateFlow<List<AttendanceMarked>> = _markedAttendance.asStateFlow()

    private val _totalSessionsPerSlot = MutableStateFlow<Map<String, Int>>(emptyMap())
    val totalSessionsPerSlot: StateFlow<Map<String, Int>> = _totalSessionsPerSlot.asStateFlow()

    private val _announcements = MutableStateFlow<List<Announcement>>(emptyList())
    val announcements: StateFlow<List<Announcement>> = _announcements.asStateFlow()

    /**
     * Has no replay or buffer, so an event emitted while nobody is collecting is dropped rather
     * than queued.
     */
    private val _newAnnouncementEvent = MutableSharedFlow<Announcement>()
    val newAnnouncementEvent: SharedFlow<Announcement> = _newAnnouncementEvent.asSharedFlow()

    private val _doubtResolvedEvent = MutableSharedFlow<Doubt>()
    val doubtResolvedEvent: SharedFlow<Doubt> = _doubtResolvedEvent.asSharedFlow()

    private val _registrationNumber = MutableStateFlow<String?>(null)
    val registrationNumber: StateFlow<String?> = _registrationNumber.asStateFlow()

    private val _fullName = MutableStateFlow<String?>(null)
    val fullName: StateFlow<String?> = _fullName.asStateFlow()

    /**
     * Starts from the stored preference, false if it was never set, and darkModeListener keeps it
     * in sync afterwards.
     */
    private val _isDarkMode = MutableStateFlow(prefs.getBoolean("dark_mode", false))
    val isDarkMode: StateFlow<Boolean> = _isDarkMode.asStateFlow()

    /**
     * Shared by the doubt and announcement listeners but cleared only after the first announcement
     * list arrives. Until then resolved doubts are cached silently, and if no registration number
     * is stored it never clears.
     */
    private var isFirstLoad = true

    // Cache to track resolved doubts to prevent over-notifying on every app update
    private val resolvedDoubtsCache = mutableSetOf<String>()

    // SharedPreferences holds its listeners weakly: this field keeps the listener alive.
    private val darkModeListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
        when(key) {
            "dark_mode" -> _isDarkMode.value = sharedPreferences.getBoolean(key, false)
        }
    }

    // Each live database listener with its query, removed in onCleared.
    private val listeners = mutableListOf<Pair<Query, ValueEventListener>>()

    init {
        // Runs first so the registrationNumber StateFlow already holds its value when the
        // collector below starts.
        getRegistrationNumberFromPrefs()
        fetchUserProfile()
        listenForAttendanceChanges()
        listenForPrivateDoubtUpdates()

        viewModelScope.launch {
            // filterNotNull skips the null case, so announcements are only requested for a stored
            // registration number.
            registrationNumber.filterNotNull().collectLatest { regNum ->
                listenForAnnouncements(regNum)
            }
        }

        // From here on, writes to dark_mode in the same preferences file update isDarkMode.
        prefs.registerOnSharedPreferenceChangeListener(darkModeListener)
    }

    // Detects when a professor resolves one of this student's doubts
    private fun listenForPrivateDoubtUpdates() {
        val studentId = auth.currentUser?.uid ?: return

        val doubtsQuery = database.getReference("doubts")
            .orderByChild("studentId")
            .equalTo(studentId)
        // addValueEventListener returns the listener it was given, so the query and listener can
        // be stored together for removal.
        listeners += doubtsQuery to doubtsQuery
            .addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    for (child in snapshot.children) {
                        // A missing resolved field counts as unresolved.
                        val isNowResolved = child.child("resolved").getValue(Boolean::class.java) ?: false
                        val doubtId = child.key ?: ""

                        // If it IS resolved now, but it WASN'T in our resolved cache before -> A professor just resolved it!
                        if (isNowResolved && !resolvedDoubtsCache.contains(doubtId)) {

                            // Prevent flooding the user with alerts when they first launch the app
                            if (!isFirstLoad) {
                                val doubt = child.getValue(Doubt::class.java)?.copy(id = doubtId)
                                if (doubt != null) {
                                    // onDataChange is not a suspend function, so emit has to run
                                    // in a coroutine.
                                    viewModelScope.launch {
                                        _doubtResolvedEvent.emit(doubt)
                                    }
                                }
                            }
                            // Added even during the first load, so doubts that were already
                            // resolved are remembered and never alerted later.
                            resolvedDoubtsCache.add(doubtId)
                        }
                    }
                }
                override fun onCancelled(error: DatabaseError) {}
            })
    }

    private fun fetchUserProfile() {
        // With no signed-in user nothing is read and fullName stays null.
        val firebaseUser = auth.currentUser ?: return
        viewModelScope.launch {
            try {
                val snapshot = database.getReference("students")
                    .child(firebaseUser.uid)
                    .child("profile")
                    .get()
                    .await()
                _fullName.value = snapshot.child("fullName").getValue(String::class.java)
            } catch (e: Exception) {
                // A failed read is only logged, and fullName keeps its previous value.
                e.printStackTrace()
            }
        }
    }

    private fun listenForAttendanceChanges() {
        // Without a stored registration number no listener is attached, and both attendance flows
        // stay empty.
        val registrationNumber = readRegistrationNumber() ?: return
        val sessions = database.getReference("sessions")
        // Listens to the whole sessions node, so any change anywhere in it re-reads every session
        // and rebuilds both results.
        listeners += sessions to sessions.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val marked = mutableListOf<AttendanceMarked>()
                val totalMap = mutableMapOf<String, Int>()
                for (session in snapshot.children) {
                    val slot = session.child("slot").getValue(String::class.java) ?: "Other"
                    // Every session counts toward its slot total whether or not the student
                    // attended. For example, sessions with slots A, A and none give {A=2,
                    // Other=1}.
                    totalMap[slot] = (totalMap[slot] ?: 0) + 1

                    val attendanceNode = session.child("attendance")
                    if (attendanceNode.hasChild(registrationNumber)) {
                        val timestamp = attendanceNode.child(registrationNumber).child("timestamp")
                            .getValue(Long::class.java)
                        // An attendance entry without a Long timestamp is not counted as attended.
                        if (timestamp != null) {
                            marked.add(AttendanceMarked(session.key!!, timestamp, slot))
                        }
                    }
                }
                // Both values are replaced with new collections built from one snapshot, so
                // collectors never see a partly built list or map.
                _markedAttendance.value = marked
                _totalSessionsPerSlot.value = totalMap
            }
            override fun onCancelled(error: DatabaseError) {}
        })
    }

    private fun listenForAnnouncements(regNum: String) {
        viewModelScope.launch {
            announcementRepository.getAnnouncements(regNum).collect { newList ->
                if (!isFirstLoad && newList.size > _announcements.value.size) {
                    val newestAnnouncement = newList.maxByOrNull { it.timestamp }
                    newestAnnouncement?.let { _newAnnouncementEvent.emit(it) }
                }
                _announcements.value = newList
                // Set after the first list is stored, which also enables doubt-resolved alerts.
                isFirstLoad = false
            }
        }
    }

    override fun onCleared() {
        // Only listeners that were actually attached are in the list, so listeners that were
        // skipped need no removal.
        listeners.forEach { (query, listener) -> query.removeEventListener(listener) }
    }

    private fun getRegistrationNumberFromPrefs() {
        // Read once at construction, so later changes to the stored value are not picked up.
        _registrationNumber.value = readRegistrationNumber()
    }

    /**
     * Reads from "student_prefs", a separate file from the "ixnolin_settings" used for dark mode.
     */
    private fun readRegistrationNumber(): String? {
        // Returns null when no registration number has been saved under that key.
        return getApplication<Application>()
            .getSharedPreferences("student_prefs", Context.MODE_PRIVATE)
            .getString("registration_number", null)
    }
}
