/*
 * A doubt record linking teacher and student, with solution fields and a resolved flag. Every
 * field has a default, so an empty instance can be built.
 */
package com.ixnolin.student.data.model

data class Doubt(
    val id: String = "",
    val teacherId: String = "",
    val studentId: String = "",
    val studentName: String = "",
    val slotName: String = "",
    val text: String = "",
    val fileUrl: String = "",
    val timestamp: Long = 0L,
    val resolved: Boolean = false,
    val solution: String = "",
    val solutionFileUrl: String = "",
    val solutionTimestamp: Long = 0L
)
