/*
 * Shows the app's Compose UI inside its theme. Each time the activity stops, it launches a
 * coroutine tied to its lifecycle that asks the focus tracking repository to add one distraction.
 */
package com.ixnolin.student

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import com.ixnolin.student.data.repository.FocusTrackingRepository
import com.ixnolin.student.navigation.AppNavigation
import com.ixnolin.student.ui.theme.IxnolinStudentTheme
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    /**
     * Built once per activity instance and used only by onStop.
     */
    private val focusTrackingRepository = FocusTrackingRepository()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme wraps AppNavigation, so everything it draws gets that theme.
        setContent {
            IxnolinStudentTheme {
                AppNavigation()
            }
        }
    }

    /**
     * lifecycleScope cancels its coroutines when the activity is destroyed, so the increment may
     * not finish.
     */
    override fun onStop() {
        super.onStop()
        // The app went to the background: one distraction for the signed-in student.
        lifecycleScope.launch { focusTrackingRepository.incrementDistractedCount() }
    }
}
