/*
 * Backs a screen where students send doubts. On creation it reads the signed-in student's name,
 * watches the teachers tree for class slots that list the stored registration number, and watches
 * this user's doubts. submitDoubt turns an optional image into a JPEG data URI, writes one doubt
 * record and reports progress through uploadState. Live listeners are kept in one list and
 * detached when the ViewModel is cleared.
 */
package com.ixnolin.student.ui.viewmodels

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ixnolin.student.data.model.Doubt
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import java.io.ByteArrayOutputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

class AskDoubtViewModel(application: Application) : AndroidViewModel(application) {
    private val auth = FirebaseAuth.getInstance()
    private val database = FirebaseDatabase.getInstance()

    private val _enrolledSlots = MutableStateFlow<List<CourseInfo>>(emptyList())
    val enrolledSlots: StateFlow<List<CourseInfo>> = _enrolledSlots.asStateFlow()

    private val _uploadState = MutableStateFlow<DoubtUploadState>(DoubtUploadState.Idle)
    val uploadState: StateFlow<DoubtUploadState> = _uploadState.asStateFlow()

    private val _myDoubts = MutableStateFlow<List<Doubt>>(emptyList())
    val myDoubts: StateFlow<List<Doubt>> = _myDoubts.asStateFlow()

    /**
     * Set by fetchStudentInfo and read only by submitDoubt. It stays empty until that read
     * finishes, so a doubt sent earlier is written with an empty studentName.
     */
    private val _studentName = MutableStateFlow("")

    // Each live database listener with its query, removed in onCleared.
    private val listeners = mutableListOf<Pair<Query, ValueEventListener>>()

    /**
     * Each call starts its own work and returns at once. With no signed-in user or no stored
     * registration number, that call does nothing and its flow keeps its empty starting value.
     */
    init {
        fetchStudentInfo()
        fetchEnrolledSlots()
        listenForMyDoubts()
    }

    private fun fetchStudentInfo() {
        val uid = auth.currentUser?.uid ?: return
        viewModelScope.launch {
            try {
                // This is a one-shot read, not a listener, so later name changes are not seen. A
                // missing value becomes Anonymous, while a failed read leaves the name empty.
                val snapshot = database.getReference("students").child(uid).child("profile/fullName").get().await()
                _studentName.value = snapshot.getValue(String::class.java) ?: "Anonymous"
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun fetchEnrolledSlots() {
        val sharedPref = getApplication<Application>().getSharedPreferences("student_prefs", android.content.Context.MODE_PRIVATE)
        // Students are listed under each class by this registration number, not by the auth uid.
        val regNo = sharedPref.getString("registration_number", null) ?: return

        val teachers = database.getReference("teachers")
        // The listener watches the whole teachers node, so any change under any teacher rebuilds
        // the full list.
        listeners += teachers to teachers.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val enrolled = mutableListOf<CourseInfo>()
                for (teacherSnap in snapshot.children) {
                    val teacherId = teacherSnap.key ?: continue
                    val classesSnap = teacherSnap.child("classes")
                    for (slotSnap in classesSnap.children) {
                        // A slot counts as enrolled when its students child has a key equal to
                        // regNo. The slot's key becomes courseName, so two slots under one teacher
                        // give two entries.
                        if (slotSnap.child("students").hasChild(regNo)) {
                            enrolled.add(CourseInfo(slotSnap.key ?: continue, teacherId))
                        }
                    }
                }
                _enrolledSlots.value = enrolled
            }
            override fun onCancelled(error: DatabaseError) {}
        })
    }

    private fun listenForMyDoubts() {
        val uid = auth.currentUser?.uid ?: return
        // The database filters on studentId equal to the uid, so only this user's doubts arrive.
        val myDoubtsQuery = database.getReference("doubts")
            .orderByChild("studentId")
            .equalTo(uid)
        listeners += myDoubtsQuery to myDoubtsQuery
            .addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val doubts = mutableListOf<Doubt>()
                    for (child in snapshot.children) {
                        try {
                            // Missing fields fall back to empty strings, zero or false, so a
                            // partial record is still shown. Only an exception skips a child.
                            val doubt = Doubt(
                                id = child.key ?: "",
                                teacherId = child.child("teacherId").getValue(String::class.java) ?: "",
                                studentId = child.child("studentId").getValue(String::class.java) ?: "",
                                studentName = child.child("studentName").getValue(String::class.java) ?: "",
                                slotName = child.child("slotName").getValue(String::class.java) ?: "",
                                text = child.child("text").getValue(String::class.java) ?: "",
                                fileUrl = child.child("fileUrl").getValue(String::class.java) ?: "",
                                timestamp = child.child("timestamp").getValue(Long::class.java) ?: 0L,
                                resolved = child.child("resolved").getValue(Boolean::class.java) ?: false,
                                solution = child.child("solution").getValue(String::class.java) ?: "",
                                solutionFileUrl = child.child("solutionFileUrl").getValue(String::class.java) ?: "",
                                solutionTimestamp = child.child("solutionTimestamp").getValue(Long::class.java) ?: 0L
                            )
                            doubts.add(doubt)
                        } catch (e: Exception) {
                            Log.e("AskDoubtVM", "Error parsing doubt", e)
                        }
                    }
                    // Newest first: timestamps 100, 300 and 200 come out as 300, 200, 100.
                    _myDoubts.value = doubts.sortedByDescending { it.timestamp }
                }
                override fun onCancelled(error: DatabaseError) {}
            })
    }

    fun submitDoubt(slot: CourseInfo, text: String, imageUri: Uri?) {
        // This check runs before the user check, so blank text gives Error even when signed out.
        // With no user, the call returns and leaves uploadState unchanged.
        if (text.isBlank()) {
            _uploadState.value = DoubtUploadState.Error("Description cannot be empty")
            return
        }

        val uid = auth.currentUser?.uid ?: return
        _uploadState.value = DoubtUploadState.Submitting

        viewModelScope.launch {
            try {
                // A null Uri and an image that cannot be decoded both give an empty string, so the
                // doubt is sent with no file.
                val base64Image = imageUri?.let { uriToBase64(it) } ?: ""
                
                // Base64 is ~33% larger than the raw bytes, so
                // 1,370,000 characters is about 1MB of image data
                if (base64Image.length > 1_370_000) {
                    _uploadState.value = DoubtUploadState.Error("Image is too large. Please select a smaller photo (under 1MB).")
                    return@launch
                }

                // push().key makes a fresh, time-ordered key on the device, and the record is then
                // written under it.
                val doubtId = database.getReference("doubts").push().key ?: throw Exception("Failed to generate key")
                val doubtData = mapOf(
                    "teacherId" to slot.teacherId,
                    "studentId" to uid,
                    "studentName" to _studentName.value,
                    "slotName" to slot.courseName,
                    "text" to text,
                    "fileUrl" to base64Image,
                    "timestamp" to System.currentTimeMillis(),
                    "resolved" to false
                )

                // Success is set only after the write completes. Any exception, including one from
                // the key step, becomes an Error that carries its message.
                database.getReference("doubts").child(doubtId).setValue(doubtData).await()
                _uploadState.value = DoubtUploadState.Success
            } catch (e: Exception) {
                _uploadState.value = DoubtUploadState.Error(e.message ?: "Failed to submit doubt")
            }
        }
    }

    /**
     * Decoding and compression run on the IO dispatcher. The image is re-encoded as JPEG at
     * quality 70 and prefixed as a data URI, and Base64.DEFAULT adds line breaks. Returns null
     * when the stream cannot be opened or decoded, or on any exception.
     */
    private suspend fun uriToBase64(uri: Uri): String? = withContext(Dispatchers.IO) {
        try {
            val context = getApplication<Application>()
            val inputStream: InputStream? = context.contentResolver.openInputStream(uri)
            val originalBitmap = BitmapFactory.decodeStream(inputStream)
            inputStream?.close()

            if (originalBitmap != null) {
                val outputStream = ByteArrayOutputStream()
                originalBitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream)
                val bytes = outputStream.toByteArray()
                "data:image/jpeg;base64," + Base64.encodeToString(bytes, Base64.DEFAULT)
            } else null
        } catch (e: Exception) {
            null
        }
    }

    override fun onCleared() {
        // Detaches every listener registered at init, so database callbacks stop once the
        // ViewModel is gone.
        listeners.forEach { (query, listener) -> query.removeEventListener(listener) }
    }

    fun resetState() {
        // Nothing else moves uploadState back to Idle, so a Success or Error stays until this is
        // called.
        _uploadState.value = DoubtUploadState.Idle
    }
}
