package com.ixnolin.student

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate must run first so the activity's saved state is restored before any UI is
        // composed.
        super.onCreate(savedInstanceState)
        setContent {
            // The theme wraps the whole navigation graph, so every screen inherits it.
            IxnolinTheme {
                AppNavigation()
            }
        }
    }
}
