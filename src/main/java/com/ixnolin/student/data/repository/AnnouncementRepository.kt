/*
 * Streams the announcements one student may see, re-reading the whole announcements node in
 * Firebase Realtime Database on every change. Each change rebuilds the list from raw child fields.
 * It keeps entries open to all classes or naming the student, and emits them newest first.
 * Collecting the flow attaches the listener and cancelling removes it. A database cancellation
 * ends the flow with an error.
 */
package com.ixnolin.student.data.repository

import com.ixnolin.student.data.model.Announcement
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class AnnouncementRepository {
    private val database = FirebaseDatabase.getInstance()

    /**
     * Cold flow: nothing is read until it is collected, and each collector registers its own
     * listener.
     */
    fun getAnnouncements(registrationNumber: String): Flow<List<Announcement>> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val filteredList = mutableListOf<Announcement>()
                for (child in snapshot.children) {
                    // Missing fields fall back to empty, zero or false, so a malformed child still
                    // yields an entry instead of failing the whole snapshot.
                    val id = child.key ?: ""
                    val title = child.child("title").getValue(String::class.java) ?: ""
                    val body = child.child("body").getValue(String::class.java) ?: ""
                    val fileUrl = child.child("fileUrl").getValue(String::class.java) ?: ""
                    val timestamp = child.child("timestamp").getValue(Long::class.java) ?: 0L
                    val slot = child.child("slot").getValue(String::class.java) ?: ""
                    val isPrivate = child.child("isPrivate").getValue(Boolean::class.java) ?: false
                    
                    val allowedStudentsList = mutableListOf<String>()
                    for (regSnapshot in child.child("allowedStudents").children) {
                        regSnapshot.getValue(String::class.java)?.let { allowedStudentsList.add(it) }
                    }

                    // Filtering Logic:
                    // 1. If slot is "All Classes" and it is not private, show to everyone.
                    // 2. If registrationNumber matches one of the students in allowedStudentsList, show it.
                    val isSlotMatch = (slot == "All Classes")
                    // An absent or empty allowedStudents list never matches, so such entries
                    // appear only when slot is All Classes and not private.
                    val studentMatch = allowedStudentsList.contains(registrationNumber)
                    
                    // Example: an All Classes entry with isPrivate true appears only for listed
                    // students, while a listed student sees an entry of any slot.
                    if ((isSlotMatch && !isPrivate) || studentMatch) {
                        filteredList.add(Announcement(
                            id = id,
                            title = title,
                            body = body,
                            courseName = slot,
                            timestamp = timestamp,
                            isPrivate = isPrivate,
                            allowedStudents = allowedStudentsList,
                            fileUrl = fileUrl
                        ))
                    }
                }
                // Entries with no timestamp read as 0 and so sort last.
                trySend(filteredList.sortedByDescending { it.timestamp })
            }

            override fun onCancelled(error: DatabaseError) {
                close(error.toException())
            }
        }

        val ref = database.getReference("announcements")
        ref.addValueEventListener(listener)

        // Suspends until collection stops, then detaches the listener so the database stops
        // pushing updates.
        awaitClose {
            ref.removeEventListener(listener)
        }
    }
}
