/*
 * Gives tests a user's view of the app under Robolectric. It starts MainActivity, finds Compose
 * semantics nodes in every window by their text, clicks and types through their semantics actions,
 * and seeds or reads the Firebase data directly. settle acts as the clock: it runs the main looper
 * and Compose layout until nothing is due within a virtual time limit, and waitFor repeats this
 * while other threads catch up. Activities opened by start are remembered until finish closes
 * them.
 */
package com.ixnolin.student

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import com.ixnolin.student.data.repository.AuthRepository
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Drives the Compose screens of every open window through their semantics, as a user would. */
object Ui {
    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Empties the stand-in's tree and signs out: they live as long as the test process. */
    fun reset() {
        FirebaseDatabase.getInstance().getReference("").setValue(null)
        FirebaseAuth.getInstance().signOut()
    }

    fun seed(path: String, value: Any?) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value)
    }

    /**
     * Task.getResult throws if the task has not finished, so this relies on get() having completed
     * by the time it returns.
     */
    fun read(path: String): DataSnapshot = FirebaseDatabase.getInstance().getReference(path).get().result

    /** A registered, signed-in student whose registration number is stored as Login stores it. */
    fun signedInStudent(registrationNumber: String, fullName: String = "Asha Rao"): String {
        // A random email makes each call a new account, and getOrThrow makes a failed registration
        // fail the test at once; the new user's uid is returned.
        val uid = runBlocking {
            AuthRepository().registerWithEmail(fullName, registrationNumber, "${UUID.randomUUID()}@uni.edu", "secret1")
        }.getOrThrow()
        // commit writes synchronously, so the number is in place before the activity reads it.
        context.getSharedPreferences("student_prefs", Context.MODE_PRIVATE).edit()
            .putString("registration_number", registrationNumber).commit()
        return uid
    }

    /** A view model made as a screen makes it, then cleared as when that screen is left. */
    inline fun <reified T : ViewModel> cleared(): T = ViewModelStore().let { store ->
        ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory.getInstance(RuntimeEnvironment.getApplication()))[T::class.java]
            .also { store.clear() }
    }

    /**
     * Holds the controllers from start, so that finish can close whatever a test left open.
     */
    private val started = mutableListOf<ActivityController<MainActivity>>()

    /**
     * setup takes the activity through create, start and resume, and settling afterwards lets the
     * first composition and its data arrive.
     */
    fun start(intent: Intent? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { started += it; settle() }

    /**
     * Closes the test's activities and lets the looper run dry: Compose's main-thread dispatcher
     * outlives the test, and a dispatch still pending when Robolectric resets would never run.
     */
    fun finish() {
        // Skips activities a test already destroyed itself, as SettingsTest does before
        // restarting.
        started.filterNot { it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        started.clear()
        // The limit is longer than the default, so work scheduled up to ten seconds ahead still
        // runs.
        settle(10_000)
    }

    /** What the activity's window shows, drawn for real under GraphicsMode NATIVE. */
    fun draw(activity: Activity): Bitmap {
        val view = activity.window.decorView
        // The decor view must already have a nonzero size, because createBitmap throws for zero
        // width or height.
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    /** Runs the main looper, frames and delays included, for at most [millis] of virtual time. */
    @OptIn(ExperimentalComposeUiApi::class)
    fun settle(millis: Long = 2_000) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = SystemClock.uptimeMillis() + millis
        while (true) {
            // Flushes pending snapshot writes, so that state changed outside composition schedules
            // its recomposition.
            Snapshot.sendApplyNotifications()
            if (!looper.isIdle) {
                // Tasks that are already due run one at a time, with snapshots re-checked between
                // them.
                looper.runOneTask()
                continue
            }
            // Compose lays out when it draws, and Robolectric draws nothing: lay out here.
            roots().forEach { it.measureAndLayoutForTest() }
            Snapshot.sendApplyNotifications()
            // Layout can post new work; if it does, that work runs before time is advanced.
            if (!looper.isIdle) continue
            val next = looper.nextScheduledTaskTime.toMillis()
            // 0 means nothing is scheduled, and a task later than the limit is left pending. For
            // example, with the default 2000, a delay of 500 is reached by idling the clock
            // forward, but one of 3000 is not.
            if (next == 0L || next > end) break
            looper.idleFor(Duration.ofMillis(next - SystemClock.uptimeMillis()))
        }
    }

    /** Settles until [condition] holds, giving background threads real time too. */
    fun waitFor(what: String, condition: () -> Boolean) {
        // Up to 50 rounds of 500 ms virtual time, with 20 ms real sleeps between them (about one
        // real second in all), give listeners on other threads time to deliver.
        repeat(50) {
            settle(500)
            if (condition()) return
            Thread.sleep(20)
        }
        // A last check after the rounds; its failure message lists every text on screen.
        assertTrue("$what; the screen shows ${texts()}", condition())
    }

    fun waitForText(text: String) = waitFor("\"$text\" not shown") { has(text) }

    private fun roots(): List<ViewRootForTest> {
        @Suppress("UNCHECKED_CAST")
        val windows = WindowManagerGlobal::class.java.getDeclaredField("mViews")
            .apply { isAccessible = true }.get(WindowManagerGlobal.getInstance()) as List<View>
        return windows.flatMap(::composeRoots)
    }

    /**
     * Uses the unmerged tree, so a label inside a button stays a node of its own with its own
     * text.
     */
    fun nodes(): List<SemanticsNode> = roots().flatMap { walk(it.semanticsOwner.unmergedRootSemanticsNode) }

    private fun composeRoots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)

    /**
     * A node's words are its text, its editable field text and its content descriptions.
     */
    private fun SemanticsNode.words(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    fun texts(): List<String> = nodes().flatMap { it.words() }.filter { it.isNotBlank() }

    /**
     * This is a substring match, so has("Pending") holds for any text that contains Pending.
     */
    fun has(text: String) = texts().any { text in it }

    private fun find(text: String): SemanticsNode =
        nodes().firstOrNull { node -> node.words().any { it == text } } ?: throw AssertionError("No \"$text\" in ${texts()}")

    /** Clicks the nearest clickable node around the one that shows [text]. */
    fun click(text: String) {
        var node: SemanticsNode? = find(text)
        // Climbs from the text node to the nearest node, itself included, that has a click action.
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        // If no ancestor is clickable, node is null and this throws NullPointerException.
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** Types into the text field labelled [label]. */
    fun type(label: String, value: String) {
        // The field is the first node with a SetText action whose own subtree holds a word exactly
        // equal to label.
        val field = nodes().first { node ->
            node.config.getOrNull(SemanticsActions.SetText) != null && walk(node).any { label in it.words() }
        }
        // Replaces the field's whole content with value rather than appending to it.
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        settle()
    }
}
