package app.http.utils

import android.os.Handler
import android.os.Looper

object HttpUtils {
    /** Runs block on the main thread. */
    fun post(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post { block() }
    }
}
