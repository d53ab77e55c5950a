package co.galrilor.android.plugin.race.utils

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The race screens opened so far, so that 首页 can finish them all at once.
 */
class ActUtils private constructor() {

    private val activitys = mutableListOf<WeakReference<Activity>>()

    fun addActivity(activity: Activity) {
        activitys.add(WeakReference(activity))
    }

    fun removeAllActivitys() {
        for (ref in activitys) {
            ref.get()?.finish()
        }
        activitys.clear()
    }

    companion object {
        private val instance = ActUtils()

        fun getInstance(): ActUtils = instance
    }
}
