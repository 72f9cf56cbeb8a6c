/*
 * Describes the steps of submitting a doubt as one closed set: three singleton states and an Error
 * that carries its message.
 */
package com.ixnolin.student.ui.viewmodels

sealed class DoubtUploadState {
    object Idle : DoubtUploadState()
    object Submitting : DoubtUploadState()
    object Success : DoubtUploadState()
    data class Error(val message: String) : DoubtUploadState()
}
