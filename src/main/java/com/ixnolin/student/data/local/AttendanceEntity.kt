/*
 * One row of the Room table attendance, with an isSynced flag that starts as false.
 */
package com.ixnolin.student.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "attendance")
data class AttendanceEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val studentId: String,
    val classId: String,
    val subjectId: String,
    val timestamp: String,
    val token: String,
    val isSynced: Boolean = false
)
