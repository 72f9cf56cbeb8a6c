/*
 * Announcement data in which every field has a default, so an instance can be built with no
 * arguments.
 */
package com.ixnolin.student.data.model

data class Announcement(
    val id: String = "",
    val title: String = "",
    val body: String = "",
    val courseName: String = "",
    val timestamp: Long = 0L,
    val isPrivate: Boolean = false,
    val allowedStudents: List<String> = emptyList(),
    val fileUrl: String = ""
)
