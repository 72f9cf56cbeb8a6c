// Stand-in for Firebase Authentication, which no registry here serves: email accounts kept in
// memory for this process, with only the members that the app calls.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseUser internal constructor(val uid: String)

class AuthResult internal constructor(val user: FirebaseUser?)

class FirebaseAuth private constructor() {
    private val accounts = mutableMapOf<String, Pair<String, FirebaseUser>>()

    var currentUser: FirebaseUser? = null
        private set

    @Synchronized
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = when {
        email.isBlank() || password.isEmpty() -> failure("Email and password must not be empty.")
        email in accounts -> failure("The email address is already in use by another account.")
        else -> signIn(FirebaseUser(UUID.randomUUID().toString()).also { accounts[email] = password to it })
    }

    @Synchronized
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val account = accounts[email]
        return when {
            email.isBlank() || password.isEmpty() -> failure("Email and password must not be empty.")
            account == null -> failure("There is no account with this email.")
            account.first != password -> failure("The password is invalid.")
            else -> signIn(account.second)
        }
    }

    @Synchronized
    fun signOut() {
        currentUser = null
    }

    /**
     * Sets the user and returns an already finished task, unlike Firebase, whose sign-in completes
     * later after reaching its servers; accounts exist only in this process's memory.
     */
    private fun signIn(user: FirebaseUser): Task<AuthResult> {
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    private fun failure(message: String): Task<AuthResult> = Tasks.forException(Exception(message))

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
