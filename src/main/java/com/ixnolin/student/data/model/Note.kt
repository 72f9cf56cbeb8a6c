/*
 * Plain note record whose defaulted fields let it be built without arguments.
 */
package com.ixnolin.student.data.model

data class Note(
    val id: String = "",
    val classId: String = "",
    val fileUrl: String = "",
    val aiSummary: String = "",
    val uploadDate: Long = 0
)
