package com.ixnolin.student.data.repository

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import kotlinx.coroutines.tasks.await

class FocusTrackingRepository {

    private val database = FirebaseDatabase.getInstance()
    private val auth = FirebaseAuth.getInstance()

    suspend fun incrementDistractedCount() {
        // With no signed-in user nothing is recorded and the call returns silently.
        val userId = auth.currentUser?.uid ?: return

        val analyticsRef = database.getReference("analytics").child("live")

        // ServerValue.increment updates the counter on the server
        // without reading the current value first.
        try {
            // One counter per user under analytics/live/<uid>; incrementing a missing value stores
            // 1.
            analyticsRef.child(userId).child("distractedCount")
                .setValue(ServerValue.increment(1))
                .await()
        } catch (e: Exception) {
            // Failures are only printed; they don't reach the caller.
            e.printStackTrace()
        }
    }
}
