package com.ixnolin.student.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.ixnolin.student.data.repository.AuthRepository
import kotlinx.coroutines.launch

@Composable
fun LoginScreen(onNavigateToHome: () -> Unit, onNavigateToRegister: () -> Unit) {
    val context = LocalContext.current
    val authRepository = remember { AuthRepository() }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }

    AuthForm(
        title = "Welcome Back",
        error = error,
        submitLabel = "Login",
        onSubmit = {
            authRepository.loginWithEmail(email.trim(), password)
                .onSuccess { userId ->
                    // Home, Ask Doubt, Leaderboard and attendance read it from here.
                    context.getSharedPreferences("student_prefs", Context.MODE_PRIVATE).edit()
                        .putString("registration_number", authRepository.getRegistrationNumber(userId))
                        .apply()
                    onNavigateToHome()
                }
                .onFailure { error = it.message ?: "Login failed." }
        },
        otherLabel = "Create an account",
        onOther = onNavigateToRegister
    ) {
        FormField(email, { email = it }, "Email")
        FormField(password, { password = it }, "Password", isPassword = true)
    }
}

/**
 * The column that Login and Registration share: a title, their fields, a submit button that is
 * disabled while [onSubmit] runs, the last failure, and a link to the other screen.
 */
@Composable
internal fun AuthForm(
    title: String,
    error: String?,
    submitLabel: String,
    onSubmit: suspend () -> Unit,
    otherLabel: String,
    onOther: () -> Unit,
    fields: @Composable () -> Unit
) {
    val scope = rememberCoroutineScope()
    var isLoading by remember { mutableStateOf(false) }
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(title, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.ExtraBold)
            fields()
            Button(
                onClick = {
                    isLoading = true
                    scope.launch {
                        onSubmit()
                        isLoading = false
                    }
                },
                enabled = !isLoading,
                modifier = Modifier.fillMaxWidth()
            ) { Text(submitLabel) }
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            TextButton(onClick = onOther) { Text(otherLabel) }
        }
    }
}

@Composable
internal fun FormField(value: String, onValueChange: (String) -> Unit, label: String, isPassword: Boolean = false) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = Modifier.fillMaxWidth()
    )
}
