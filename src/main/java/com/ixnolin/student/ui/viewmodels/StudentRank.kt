/*
 * Holds one ranked entry: position, name, percentage, and whether it is the signed-in user.
 */
package com.ixnolin.student.ui.viewmodels

data class StudentRank(val rank: Int, val name: String, val percentage: Float, val isCurrentUser: Boolean)
