package co.galrilor.android.plugin.race.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DataUtils {

    /** The server's update_time (unix seconds, as a string) as a local date and time. */
    fun getFleshTime(time: String): String =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(time.toLong() * 1000))
}
