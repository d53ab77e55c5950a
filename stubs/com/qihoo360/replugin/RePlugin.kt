/*
 * Stand-in for RePlugin's host API (no registry serves RePlugin). There is no host here, so no
 * plug-in hands out a binder: fetchBinder gives null and the presenters run requests through exec.
 * createIntent aims an intent at a plug-in's class; startActivity starts it through the context,
 * where it can be seen (Robolectric records it).
 */
package com.qihoo360.replugin

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.IBinder

object RePlugin {
    @JvmStatic
    fun fetchBinder(pluginName: String, module: String): IBinder? = null

    @JvmStatic
    fun createIntent(pluginName: String, cls: String): Intent =
        Intent().setComponent(ComponentName(pluginName, cls))

    @JvmStatic
    fun startActivity(context: Context?, intent: Intent): Boolean {
        if (context == null) return false
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return true
    }

    @JvmStatic
    fun startActivity(context: Context?, intent: Intent, pluginName: String, activity: String): Boolean =
        startActivity(context, intent.setComponent(ComponentName(pluginName, activity)))
}
