package com.ixnolin.student.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.ixnolin.student.data.repository.AuthRepository
import kotlinx.coroutines.launch

@Composable
fun RegistrationScreen(onNavigateBack: () -> Unit, onNavigateToLogin: () -> Unit) {
    val scope = rememberCoroutineScope()
    val authRepository = remember { AuthRepository() }
    var fullName by remember { mutableStateOf("") }
    var registrationNumber by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var isLoading by remember { mutableStateOf(false) }

    AuthForm(title = "Create Account", error = error) {
        FormField(fullName, { fullName = it }, "Full Name")
        FormField(registrationNumber, { registrationNumber = it }, "Registration Number")
        FormField(email, { email = it }, "Email")
        FormField(password, { password = it }, "Password", isPassword = true)
        Button(
            onClick = {
                isLoading = true
                scope.launch {
                    authRepository.registerWithEmail(fullName.trim(), registrationNumber.trim(), email.trim(), password)
                        .onSuccess { onNavigateToLogin() }
                        .onFailure { error = it.message ?: "Registration failed." }
                    isLoading = false
                }
            },
            enabled = !isLoading,
            modifier = Modifier.fillMaxWidth()
        ) { Text("Register") }
        TextButton(onClick = onNavigateBack) { Text("Back to Login") }
    }
}
