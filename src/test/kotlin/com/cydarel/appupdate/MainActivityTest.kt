/*
 * Robolectric tests that launch MainActivity against the stub update manager and check its "Main
 * Activity" logs, the activities it starts and the texts it shows. Tests configure the manager
 * cached for the application context; an installStatus assignment reaches only the listeners
 * registered at that moment.
 */
package com.cydarel.appupdate

import android.app.Activity.*
import android.view.View
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val manager get() = AppUpdateManagerFactory.create(RuntimeEnvironment.getApplication())

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Gives the request code and "type" extra (-1 if absent) of the next activity started for
     * result, or null if none was started.
     */
    private fun updateFlow() =
        Shadows.shadowOf(launch()).nextStartedActivityForResult?.run { requestCode to intent.getIntExtra("type", -1) }

    private fun logged(message: String) = ShadowLog.getLogsForTag("Main Activity").any { it.msg == message }

    private fun MainActivity.views(text: String) =
        ArrayList<View>().also { window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }

    @Test
    fun launchShowsTheVersion() {
        assertEquals("Version: 2.6.0 (4)", launch().findViewById<android.widget.TextView>(R.id.text).text)
    }

    @Test
    fun updateCheck() {
        // With no allowed types the stub reports no update, so no flow starts.
        assertNull(updateFlow())
        assertTrue(logged("checkForAppUpdateAvailability: something else"))
        manager.allowedTypes = setOf(AppUpdateType.FLEXIBLE, AppUpdateType.IMMEDIATE)
        // With both types allowed, FLEXIBLE (0) is expected, under request code 1991.
        assertEquals(1991 to AppUpdateType.FLEXIBLE, updateFlow())
        manager.allowedTypes = setOf(AppUpdateType.IMMEDIATE)
        assertEquals(1991 to AppUpdateType.IMMEDIATE, updateFlow())
        // The "UPDATE" intent now resolves to no activity, so no start is recorded.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertNull(updateFlow())
    }

    @Test
    fun installProgress() {
        // A status set after this activity is destroyed must not be logged.
        Robolectric.buildActivity(MainActivity::class.java).setup().destroy()
        manager.installStatus = 3
        assertFalse(logged("InstallStateUpdatedListener: state: 3"))
        val activity = launch()
        manager.installStatus = 2
        assertTrue(logged("InstallStateUpdatedListener: state: 2"))
        manager.installStatus = InstallStatus.DOWNLOADED
        assertEquals(1, activity.views("New app is ready!").size)
    }

    @Test
    fun updateFlowOutcome() {
        val activity = Shadows.shadowOf(launch())
        val failed = "onActivityResult: app download failed"
        activity.callOnActivityResult(1991, RESULT_OK, null)
        activity.callOnActivityResult(7, RESULT_CANCELED, null)
        assertFalse(logged(failed))
        activity.callOnActivityResult(1991, RESULT_CANCELED, null)
        assertTrue(logged(failed))
    }

    @Test
    fun installPrompt() {
        // Set before launch, so no activity listener receives it; the prompt must still appear for
        // the click below.
        manager.installStatus = InstallStatus.DOWNLOADED
        val activity = launch()
        activity.views("Install").single().performClick()
        // A later DOWNLOADED report must not bring back the prompt that the click removed.
        manager.installStatus = InstallStatus.DOWNLOADED
        assertTrue(activity.views("New app is ready!").isEmpty())
    }
}
