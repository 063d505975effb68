// Stand-in for Play's update service: no update until a test allows types; tests set installStatus.
package com.google.android.play.core.appupdate

import android.app.Activity
import android.content.*
import com.google.android.play.core.install.*
import com.google.android.play.core.install.model.*
import com.google.android.play.core.tasks.Task
import java.util.WeakHashMap

class AppUpdateInfo(private val allowedTypes: Set<Int>, private val status: Int) {
    fun updateAvailability() =
        if (allowedTypes.isEmpty()) UpdateAvailability.UPDATE_NOT_AVAILABLE else UpdateAvailability.UPDATE_AVAILABLE

    fun isUpdateTypeAllowed(type: Int) = type in allowedTypes

    fun installStatus() = status
}

class AppUpdateManager {
    private val listeners = mutableSetOf<InstallStateUpdatedListener>()
    var allowedTypes = emptySet<Int>()

    var installStatus = 0
        set(status) {
            field = status
            listeners.toList().forEach { it.onStateUpdate(InstallState(status)) }
        }

    val appUpdateInfo get() = Task(AppUpdateInfo(allowedTypes, installStatus))

    fun registerListener(listener: InstallStateUpdatedListener) = listeners.add(listener)

    fun unregisterListener(listener: InstallStateUpdatedListener) = listeners.remove(listener)

    /**
     * Unlike Play's own update screen, starts a plain activity carrying the type.
     */
    fun startUpdateFlowForResult(info: AppUpdateInfo, type: Int, activity: Activity, requestCode: Int) =
        activity.startActivityForResult(Intent("UPDATE").putExtra("type", type), requestCode)

    fun completeUpdate() {
        // Unlike Play, which restarts the app, only updates the status and listeners.
        if (installStatus == InstallStatus.DOWNLOADED) installStatus = InstallStatus.INSTALLED
    }
}

object AppUpdateManagerFactory {
    private val managers = WeakHashMap<Context, AppUpdateManager>()

    fun create(context: Context) = managers.getOrPut(context.applicationContext) { AppUpdateManager() }
}
