package co.galrilor.android.commonlib.utils

import android.content.Context

/** Holds the application context for the common library; RaceActivity sets it in onCreate. */
object CommonInit {
    var ctx: Context? = null
}
