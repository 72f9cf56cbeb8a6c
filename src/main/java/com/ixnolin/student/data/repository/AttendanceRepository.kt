/*
 * Marks a student present from a scanned QR payload. The payload is JSON whose s field names a
 * session and whose t field holds the creation time in milliseconds. Attendance is written only
 * after these checks pass in order: the code is fresh, a signed-in user exists, a saved
 * registration number exists, the session exists, and the student is listed in the teacher's
 * class. Every outcome, including parse and network errors, comes back as a Result rather than a
 * thrown exception.
 */
package com.ixnolin.student.data.repository

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import kotlinx.coroutines.tasks.await
import org.json.JSONObject

class AttendanceRepository(private val context: Context) {
    private val auth = FirebaseAuth.getInstance()
    private val database = FirebaseDatabase.getInstance()

    suspend fun markAttendance(qrData: String): Result<String> {
        return try {
            // Malformed JSON or a missing s or t field throws here, and the outer catch turns that
            // into a failure.
            val json = JSONObject(qrData)
            val sessionId = json.getString("s")
            val qrTimestamp = json.getLong("t")

            // 1. Validate time (within 30 seconds)
            val currentTime = System.currentTimeMillis()
            // Example: t = 1000 with now = 31000 gives exactly 30000 and passes, but now = 31001
            // is rejected.
            if (currentTime - qrTimestamp > 30_000) {
                return Result.failure(Exception("QR code has expired."))
            }

            // 2. Get current user and registration number
            val user = auth.currentUser
            val regNo = getRegistrationNumber()
            
            if (user == null || regNo == null) {
                return Result.failure(Exception("User not logged in or registration number not found."))
            }

            // 3. Validate student against session's teacher's registry
            val sessionRef = database.getReference("sessions").child(sessionId)
            val sessionSnapshot = sessionRef.get().await()
            
            if (!sessionSnapshot.exists()) {
                return Result.failure(Exception("Session not found."))
            }

            val teacherId = sessionSnapshot.child("teacherId").getValue(String::class.java)
            val slot = sessionSnapshot.child("slot").getValue(String::class.java)
            
            if (teacherId == null || slot == null) {
                return Result.failure(Exception("Invalid session data."))
            }

            // Only the existence of teachers/teacherId/classes/slot/students/regNo is checked, not
            // its stored value.
            val registryRef = database.getReference("teachers").child(teacherId).child("classes").child(slot).child("students").child(regNo)
            val registrySnapshot = registryRef.get().await()
            
            if (!registrySnapshot.exists()) {
                return Result.failure(Exception("You are not registered in this course."))
            }

            // 4. Write attendance under the registration number
            val attendanceRef = database.getReference("sessions").child(sessionId).child("attendance").child(regNo)
            
            // ServerValue.TIMESTAMP is filled in by the database server, so the stored time does
            // not depend on the device clock.
            val attendanceData = mapOf(
                "timestamp" to ServerValue.TIMESTAMP,
                "manual" to false,
                "flagged" to false
            )
            
            // setValue overwrites any earlier entry for this registration number, so scanning
            // twice leaves one record with the later time.
            attendanceRef.setValue(attendanceData).await()
            
            Result.success("Attendance marked successfully!")
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    private fun getRegistrationNumber(): String? {
        val sharedPref = context.getSharedPreferences("student_prefs", Context.MODE_PRIVATE)
        return sharedPref.getString("registration_number", null)
    }
}
