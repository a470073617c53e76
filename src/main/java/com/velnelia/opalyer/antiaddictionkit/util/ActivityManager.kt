package com.velnelia.opalyer.antiaddictionkit.util

import android.app.Activity

/**
 * The kit's open screens, so that continuePlay and exit can close them all.
 */
object ActivityManager {
    private val activities = mutableListOf<Activity>()

    fun add(activity: Activity) {
        activities.removeAll { it.isDestroyed }
        activities.add(activity)
    }

    fun remove(activity: Activity) {
        activities.remove(activity)
    }

    fun clear() {
        activities.forEach { it.finish() }
        activities.clear()
    }

    fun isOnlyOneActivity(): Boolean = activities.size == 1
}
