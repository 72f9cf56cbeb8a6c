/*
 * Creates AskDoubtViewModel with the Application given to the factory. A request for any other
 * ViewModel class ends in IllegalArgumentException.
 */
package com.ixnolin.student.ui.viewmodels

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AskDoubtViewModelFactory(
    private val application: Application
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(AskDoubtViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return AskDoubtViewModel(application) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
