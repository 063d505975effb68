// Stand-in for Play's update service: a finished Task.
package com.google.android.play.core.tasks

interface OnSuccessListener<T> {
    fun onSuccess(result: T?)
}

class Task<T>(private val result: T) {
    /**
     * Calls the listener at once, unlike Play, which calls later.
     */
    fun addOnSuccessListener(listener: OnSuccessListener<in T>) = also { listener.onSuccess(result) }
}
