/*
 * Pairs a class slot's key, stored as courseName, with the teacher it belongs to.
 */
package com.ixnolin.student.ui.viewmodels

data class CourseInfo(val courseName: String, val teacherId: String)
