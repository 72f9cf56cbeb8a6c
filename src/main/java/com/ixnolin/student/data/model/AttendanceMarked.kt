/*
 * Holds a session id, a Long timestamp and a course name.
 */
package com.ixnolin.student.data.model

data class AttendanceMarked(
    val sessionId: String,
    val timestamp: Long,
    val courseName: String
)
