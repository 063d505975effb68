// Stand-in for Play's update service: install state reports.
package com.google.android.play.core.install

/**
 * Only the status; Play's InstallState also reports byte counts.
 */
class InstallState(private val status: Int) {
    fun installStatus() = status
}

interface InstallStateUpdatedListener {
    fun onStateUpdate(state: InstallState?)
}
