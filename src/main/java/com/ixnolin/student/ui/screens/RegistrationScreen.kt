package com.ixnolin.student.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.ixnolin.student.data.repository.AuthRepository

@Composable
fun RegistrationScreen(onNavigateBack: () -> Unit, onNavigateToLogin: () -> Unit) {
    val authRepository = remember { AuthRepository() }
    var fullName by remember { mutableStateOf("") }
    var registrationNumber by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }

    AuthForm(
        title = "Create Account",
        error = error,
        submitLabel = "Register",
        onSubmit = {
            authRepository.registerWithEmail(fullName.trim(), registrationNumber.trim(), email.trim(), password)
                .onSuccess { onNavigateToLogin() }
                .onFailure { error = it.message ?: "Registration failed." }
        },
        otherLabel = "Back to Login",
        onOther = onNavigateBack
    ) {
        FormField(fullName, { fullName = it }, "Full Name")
        FormField(registrationNumber, { registrationNumber = it }, "Registration Number")
        FormField(email, { email = it }, "Email")
        FormField(password, { password = it }, "Password", isPassword = true)
    }
}
