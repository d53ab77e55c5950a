/*
 * Shared test setup plus a launch run. startRaceServer brings RaceServer up and fills LoginUtil
 * with its address and a signed-in user, and waitUntil spins the main looper until a condition
 * holds. RaceLaunch starts RaceActivity from a launcher intent and waits for rows. It then writes
 * the visible texts and a rendered PNG under target/start.
 */
package co.galrilor.android.plugin.race.start

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import co.galrilor.android.commonlib.utils.CommonInit
import co.galrilor.android.plugin.race.R
import co.galrilor.android.plugin.race.RaceActivity
import co.galrilor.android.test.login.LoginUtil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import racestub.RaceServer
import java.io.File

/** The host's part: the stand-in server on a free port, the address list pointed at it, user 1001 signed in with its balance. */
fun startRaceServer(): RaceServer {
    val server = RaceServer(File("../stubs/race-data.json"))
    val port = server.start()
    // LoginUtil reads through CommonInit.ctx, so this is set before any cache value.
    CommonInit.ctx = RuntimeEnvironment.getApplication()
    LoginUtil.setCacheValue("Url-url-main-list", "http://127.0.0.1:$port")
    LoginUtil.setCacheValue("User-uid", "1001")
    LoginUtil.setCacheValue("User-token", "t1001")
    LoginUtil.setCacheValue("User-session_key", "s1001")
    LoginUtil.setCacheValue("User-price", "1000.00")
    return server
}

/**
 * Gives up silently after 5 s without failing; callers assert afterwards.
 */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!done() && System.currentTimeMillis() < end) {
        // Runs whatever is queued on the main looper between checks.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/**
 * The start command (not a test: its name keeps normal runs off it). Launches RaceActivity as the
 * launcher would and writes what the screen shows to target/start/screen.txt and race_home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RaceLaunch {
    @Test
    fun start() {
        val server = startRaceServer()
        try {
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            val activity = Robolectric.buildActivity(RaceActivity::class.java, intent).setup().get()
            val list = activity.findViewById<ListView>(R.id.mLvRace)!!
            // childCount > 0 means the rows are laid out, not only loaded, so the picture shows
            // them.
            waitUntil { list.adapter.count > 0 && list.childCount > 0 }
            val root = activity.window.decorView
            val out = File("target/start").apply { mkdirs() }
            File(out, "screen.txt").writeText(texts(root).joinToString("\n", postfix = "\n"))
            // At xhdpi the 360 × 640 dp screen is 720 × 1280 px; the bitmap takes the decor view's
            // laid-out size.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            // The NATIVE graphics mode makes draw produce real pixels.
            root.draw(Canvas(bitmap))
            File(out, "race_home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("RaceActivity shows:\n" + File(out, "screen.txt").readText() + "written to " + out.absolutePath)
        } finally {
            server.stop()
        }
    }

    private fun texts(v: View): List<String> = when {
        // Hidden views and their children are left out; TextViews are listed in tree order.
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
