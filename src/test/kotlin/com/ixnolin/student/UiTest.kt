/*
 * Runs every subclass under Robolectric and brackets each test with Ui.reset before and Ui.finish
 * after.
 */
package com.ixnolin.student

import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each test starts signed out on an empty database and closes what it opened. */
@RunWith(RobolectricTestRunner::class)
abstract class UiTest {
    @Before
    fun resetBackend() = Ui.reset()

    @After
    fun closeActivities() = Ui.finish()
}
