/*
 * Checks Google Play for a newer build of the app when the activity is created and helps the user
 * install it. onCreate builds the update manager, registers the activity as the install-state
 * listener, then asks for update info. onSuccess starts a flexible or immediate update flow, or
 * offers to finish a download that already exists. Progress arrives in onStateUpdate, which shows
 * a snackbar once the download is done. The activity stops listening once the update is installed
 * or when it is destroyed.
 */
package com.cydarel.appupdate

import android.app.Activity
import android.os.Bundle
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener

class MainActivity : AppCompatActivity(), InstallStateUpdatedListener,
    OnSuccessListener<AppUpdateInfo> {

    companion object {
        /**
         * Passed to startUpdateFlowForResult and matched in onActivityResult, so the update flow's
         * result can be told apart from other activity results.
         */
        private const val APP_UPDATE_REQUEST_CODE = 1991
    }

    /**
     * Assigned in onCreate before the listener is registered or info is requested, because the
     * callbacks and onDestroy all read it.
     */
    private lateinit var mAppUpdateManager: AppUpdateManager
    val TAG = "Main Activity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val textView = findViewById<TextView>(R.id.text)
        textView.text = "Version: 2.6.0 (4)"

        mAppUpdateManager = AppUpdateManagerFactory.create(this)

        // Listens for progress of a running update.
        mAppUpdateManager.registerListener(this)

        // Asks Play for the current update information.
        mAppUpdateManager.appUpdateInfo.addOnSuccessListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mAppUpdateManager.unregisterListener(this)
    }

    override fun onStateUpdate(state: InstallState?) {
        if (state != null)
            when (state.installStatus()) {
                // A downloaded flexible update is not applied until completeUpdate is called, so
                // the user is offered that here.
                InstallStatus.DOWNLOADED -> {
                    //CHECK THIS if AppUpdateType.FLEXIBLE, otherwise you can skip
                    popupSnackbarForCompleteUpdate()
                }
                InstallStatus.INSTALLED -> {
                    // No further states need tracking once the update is installed, so the
                    // listener is removed here. onDestroy removes it otherwise.
                    mAppUpdateManager.unregisterListener(this)
                }
                else -> {
                    Log.i(TAG, "InstallStateUpdatedListener: state: " + state.installStatus())
                }
            }
    }

    /**
     * An available update is handled first; a download left from an earlier flow is offered next;
     * any other state is only logged.
     */
    override fun onSuccess(appUpdateInfo: AppUpdateInfo?) {
        if (appUpdateInfo != null) {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // Prefer a flexible update when it is allowed, otherwise an immediate one
                val updateType =
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) AppUpdateType.FLEXIBLE else AppUpdateType.IMMEDIATE
                Log.v(TAG, "UPDATE TYPE: $updateType")
                // An exception while starting the flow is only printed, and no update is tried
                // again until the next onCreate.
                try {
                    // Begin the update.
                    mAppUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        updateType,
                        this,
                        APP_UPDATE_REQUEST_CODE
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                //CHECK THIS if AppUpdateType.FLEXIBLE, otherwise you can skip
                popupSnackbarForCompleteUpdate()
            } else {
                Log.e(TAG, "checkForAppUpdateAvailability: something else")
            }
        }
    }

    private fun popupSnackbarForCompleteUpdate() {
        // LENGTH_INDEFINITE keeps the bar on screen until the user acts, so a timed bar cannot
        // vanish and leave the download unapplied.
        val snackbar = Snackbar.make(
            findViewById(R.id.layout),
            "New app is ready!",
            Snackbar.LENGTH_INDEFINITE
        )
        snackbar.setAction("Install") { mAppUpdateManager.completeUpdate() }
        snackbar.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == APP_UPDATE_REQUEST_CODE) {
            // Any result other than RESULT_OK, including the user backing out, is only logged and
            // no retry is made.
            if (resultCode != Activity.RESULT_OK) {
                Log.e(TAG, "onActivityResult: app download failed")
            }
        }
    }
}
