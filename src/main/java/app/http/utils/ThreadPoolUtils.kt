package app.http.utils

import java.util.concurrent.Executors

/** Runs work off the main thread on one shared pool. */
object ThreadPoolUtils {
    private val pool = Executors.newCachedThreadPool()

    fun execute(r: Runnable) {
        pool.execute(r)
    }
}
