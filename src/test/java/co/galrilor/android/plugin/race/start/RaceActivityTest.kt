/*
 * Robolectric tests of RaceActivity and RaceBettingActivity, run against the RaceServer that
 * startRaceServer brings up with the user signed in. They check the race list, the dialog that
 * picks a play type, the toast shown when the server is down, and the home entry in the betting
 * menu.
 */
package co.galrilor.android.plugin.race.start

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import co.galrilor.android.plugin.race.R
import co.galrilor.android.plugin.race.RaceActivity
import co.galrilor.android.plugin.race.ui.RaceBettingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RaceActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, which tearDown
     * stops.
     */
    private val server = startRaceServer()

    @After
    fun tearDown() = server.stop()

    @Test
    fun listsTheServersRacesAndOpensBettingForTheChosenRaceAndPlayType() {
        val activity = Robolectric.buildActivity(RaceActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.mLvRace)!!
        // The list fills only after the server replies, so this waits up to 5 s.
        waitUntil { list.adapter.count == 3 }
        assertEquals(listOf("第1场  沙田 1200米", "第2场  沙田 1400米", "第3场  沙田 1650米"),
                (0 until 3).map { list.adapter.getItem(it) })

        list.performItemClick(list.getChildAt(1), 1, 1)
        // Position 1 is the second race, 102; item 2 of the dialog leads to play_type 3 in the
        // started intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(RaceBettingActivity::class.java.name, started.component!!.className)
        assertEquals(listOf("3", "102", "2"), listOf("play_type", "schedule_id", "current").map { started.getStringExtra(it) })
    }

    @Test
    fun anUnreachableServerShowsTheErrorAsAToast() {
        // Stopped before launch so that the first request fails; tearDown calls stop a second
        // time.
        server.stop()
        Robolectric.buildActivity(RaceActivity::class.java).setup()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("请求失败!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun homeInTheBettingMenuBringsRaceActivityBackAndFinishesTheStack() {
        val home = Robolectric.buildActivity(RaceActivity::class.java).setup().get()
        val intent = Intent(home, RaceBettingActivity::class.java)
                .putExtra("play_type", "1").putExtra("schedule_id", "101").putExtra("current", "1")
        val betting = Robolectric.buildActivity(RaceBettingActivity::class.java, intent).setup().get()

        betting.findViewById<View>(R.id.title_bar_right)!!.performClick()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        withText(menu, "首页")!!.performClick()

        assertEquals(RaceActivity::class.java.name, shadowOf(betting).nextStartedActivity.component!!.className)
        // Home finishes the betting screen and also the RaceActivity below it.
        assertTrue(betting.isFinishing && home.isFinishing)
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string.
     */
    private fun withText(v: View, text: String): View? = when {
        v is TextView && v.text == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { withText(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }
}
