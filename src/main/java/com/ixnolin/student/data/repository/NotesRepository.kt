package com.ixnolin.student.data.repository

import com.ixnolin.student.data.model.Note
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.tasks.await

class NotesRepository {
    private val database = FirebaseDatabase.getInstance()

    /**
     * The notes under "notes", newest upload first. A failed read gives an empty list.
     */
    suspend fun getRecentNotes(): List<Note> {
        return try {
            database.getReference("notes").get().await().children
                .mapNotNull { it.getValue(Note::class.java)?.copy(id = it.key ?: "") }
                .sortedByDescending { it.uploadDate }
        } catch (e: Exception) {
            emptyList()
        }
    }
}
