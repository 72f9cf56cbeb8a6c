/*
 * Wraps Firebase Authentication and the Realtime Database for sign-in, sign-up, profile lookup and
 * sign-out. Registration creates the account first and then writes the full name and registration
 * number under students/<uid>/profile, the same node getRegistrationNumber later reads. Each
 * suspend method awaits its Firebase task and turns exceptions into Result.failure or null instead
 * of throwing. Logged-in state is just whether FirebaseAuth holds a current user, which logout
 * clears.
 */
package com.ixnolin.student.data.repository

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.tasks.await

class AuthRepository {

    private val auth = FirebaseAuth.getInstance()
    private val database = FirebaseDatabase.getInstance()

    /**
     * Check if user is already logged in
     */
    fun isUserLoggedIn(): Boolean = auth.currentUser != null

    /**
     * Login existing user with email and password
     */
    suspend fun loginWithEmail(email: String, password: String): Result<String> {
        return try {
            val authResult = auth.signInWithEmailAndPassword(email, password).await()
            // A completed sign-in that yields no user still counts as failure below, so callers
            // only ever get success together with a non-null uid.
            val userId = authResult.user?.uid

            if (userId != null) {
                Result.success(userId)
            } else {
                Result.failure(Exception("Login failed. User ID is null."))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Create a new account and its students/<uid>/profile
     */
    suspend fun registerWithEmail(fullName: String, registrationNumber: String, email: String, password: String): Result<String> {
        return try {
            val userId = auth.createUserWithEmailAndPassword(email, password).await().user?.uid
                ?: return Result.failure(Exception("Registration failed. User ID is null."))
            val profile = mapOf("fullName" to fullName, "registrationNumber" to registrationNumber)
            database.getReference("students").child(userId).child("profile").setValue(profile).await()
            Result.success(userId)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The registration number in the student's profile, or null when there is none
     */
    suspend fun getRegistrationNumber(userId: String): String? {
        return try {
            // The slash in the child path reaches the nested field directly; a missing field and a
            // failed read both come back as null.
            database.getReference("students").child(userId).child("profile/registrationNumber")
                .get().await().getValue(String::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Log out the current user
     */
    fun logout() {
        auth.signOut()
    }
}
