package com.ixnolin.student.data.repository

import com.ixnolin.student.data.model.Note

class NotesRepository {

    /**
     * Callers must be ready for an empty list, since that is its only result.
     */
    suspend fun getRecentNotes(): List<Note> {
        // No data source yet; always returns an empty list.
        return emptyList()
    }
}
