package com.ixnolin.student.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Button
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ixnolin.student.MainActivity
import com.ixnolin.student.data.repository.AuthRepository

@Composable
fun SettingsScreen() {
    val context = LocalContext.current
    val prefs = remember { context.getSharedPreferences("ixnolin_settings", Context.MODE_PRIVATE) }
    var isDarkMode by remember { mutableStateOf(prefs.getBoolean("dark_mode", false)) }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        ScreenTitle("Settings")
        Row(
            modifier = Modifier.fillMaxWidth().toggleable(value = isDarkMode, onValueChange = {
                isDarkMode = it
                // HomeViewModel listens to this preference and switches the theme.
                prefs.edit().putBoolean("dark_mode", it).apply()
            }),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Dark mode", modifier = Modifier.weight(1f))
            Switch(checked = isDarkMode, onCheckedChange = null)
        }
        Button(
            onClick = {
                AuthRepository().logout()
                // A new task starts at Login, with nothing of Main left behind.
                context.startActivity(
                    Intent(context, MainActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
            },
            modifier = Modifier.fillMaxWidth()
        ) { Text("Log out") }
    }
}
