/*
 * Robolectric tests of RaceBettingActivity against RaceServer: open() starts the screen for a play
 * type and race and waits for its horse list. Ticking the dan and jiao boxes of list rows builds
 * bet entries, which appear in the BxDialog bet list. The tests read that dialog, the screen's
 * labels and the toasts, and they send or refresh through the dialog and the title bar menu. Each
 * test gets a fresh server with user 1001 and a balance of 1000.00.
 */
package co.galrilor.android.plugin.race.ui

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import app.http.ext.ExtStr.err_1
import co.galrilor.android.commonlib.dialog.BxDialog
import co.galrilor.android.plugin.race.R
import co.galrilor.android.plugin.race.start.startRaceServer
import co.galrilor.android.plugin.race.start.waitUntil
import co.galrilor.android.plugin.race.widget.dialog.SecondCommitDialog
import co.galrilor.android.test.login.LoginUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import racestub.RaceServer

/** Race 101: horses 1-4, horse 5 quit, no odds for the pair 3-4. Rows 0-4 are the horses, row 5 is 全包. Race 103 takes no bets. */
@RunWith(RobolectricTestRunner::class)
class RaceBettingActivityTest {
    private lateinit var server: RaceServer
    /**
     * Reassigned by every open(), so a second open() in a test moves all the helpers to the new
     * screen.
     */
    private lateinit var a: RaceBettingActivity

    @Before
    fun setUp() {
        server = startRaceServer()
    }

    @After
    fun tearDown() = server.stop()

    private fun open(playType: String, scheduleId: String = "101") {
        val intent = Intent(RuntimeEnvironment.getApplication(), RaceBettingActivity::class.java)
                .putExtra("play_type", playType).putExtra("schedule_id", scheduleId).putExtra("current", "1")
        a = Robolectric.buildActivity(RaceBettingActivity::class.java, intent).setup().get()
        // current is always 1 here; the wait ends once the server's race has filled the list.
        waitUntil { list().adapter.count > 0 }
    }

    private fun list() = a.findViewById<ListView>(R.id.mLViewLianYing)

    private fun text(id: Int, d: Dialog? = null) =
            (if (d == null) a.findViewById<TextView>(id) else d.findViewById<TextView>(id)).text.toString()

    /**
     * getView with no convertView builds a fresh row from the adapter's state, so the box shows
     * the current checked and enabled state; it is not the row on screen.
     */
    private fun box(row: Int, id: Int) = list().adapter.getView(row, null, list()).findViewById<CheckBox>(id)

    private fun tick(row: Int, id: Int) {
        box(row, id).performClick()
        // Runs whatever the click posted before the next step reads the screen.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun pick(dan: Int, jiao: Int) {
        tick(dan, R.id.item_ly_dan)
        tick(jiao, R.id.item_ly_jiao)
    }

    /**
     * The cast fails if the latest dialog is of another type or if there is none.
     */
    private fun betDialog() = ShadowDialog.getLatestDialog() as BxDialog

    /** Row pos of a RecyclerView, made and bound by its adapter. */
    @Suppress("UNCHECKED_CAST")
    private fun row(rv: RecyclerView, pos: Int): View {
        val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Uses view type 0 for every row, so this fits adapters that have a single row type.
        val holder = adapter.createViewHolder(rv, 0)
        adapter.bindViewHolder(holder, pos)
        return holder.itemView
    }

    private fun betRow(d: Dialog, pos: Int) = row(d.findViewById(R.id.mRcViewBettingList), pos)

    @Test
    fun screenFillsFromTheRaceAndATabReloadsIt() {
        open("1")
        assertEquals("连赢", text(R.id.title_bar_text))
        assertEquals(6, list().adapter.count)
        // Row 4 is horse 5, which quit, so its jiao box is disabled.
        assertFalse(box(4, R.id.item_ly_jiao).isEnabled)
        // The regex allows day 14 or 15 and any hour and minute, so only the seconds are fixed.
        assertTrue(text(R.id.mTvRefreshTime).matches(Regex("更新时间 2023-11-1[45] \\d\\d:\\d\\d:20")))
        assertEquals("草地 1200米 C 赛道", text(R.id.mTvPaiWeiDetails))
        assertEquals("￥1000.00", text(R.id.mTvPaiWeiUserPrice))
        val tabs = a.findViewById<RecyclerView>(R.id.mRcViewBettingTab)
        assertEquals(3, tabs.adapter!!.itemCount)
        assertTrue(row(tabs, 0).isSelected)
        // Tab 1 loads another race, whose details and five rows then replace those of the first
        // race.
        row(tabs, 1).performClick()
        waitUntil { text(R.id.mTvPaiWeiDetails) == "草地 1400米 B 赛道" }
        assertEquals(5, list().adapter.count)
        // A newly bound row reads the adapter's current selection.
        assertTrue(row(a.findViewById(R.id.mRcViewBettingTab), 1).isSelected)
    }

    @Test
    fun danThenJiaoMakesOneEntryPerPlayTypeAndOpensTheList() {
        open("1")
        pick(0, 1)
        assertTrue(betDialog().isShowing)
        assertEquals("1", text(R.id.touzhu_number_tv_dia, betDialog()))
        open("3")
        pick(0, 1)
        assertTrue(betDialog().isShowing)
        // The same dan 1 and jiao 2 give 1 entry under play type 1 and 2 entries under play type
        // 3.
        assertEquals("2", text(R.id.touzhu_number_tv_dia, betDialog()))
    }

    @Test
    fun aPairWithoutOddsIsRefused() {
        open("1")
        // Row r is horse r + 1, so this is the pair 3-4, which has no odds.
        pick(2, 3)
        assertEquals("赔率为空，选择无效", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog() is BxDialog)
        // dan 2 with jiao 1 and 4, then dan 3: of 3-1 and 3-4 only 3-1 has odds
        open("1")
        pick(1, 0)
        tick(3, R.id.item_ly_jiao)
        tick(2, R.id.item_ly_dan)
        a.findViewById<View>(R.id.mRLBettingLY).performClick()
        assertEquals("1", text(R.id.touzhu_number_tv_dia, betDialog()))
    }

    @Test
    fun fullPackTakesEveryPairOfActiveHorsesAndUntickingClears() {
        open("1")
        // Ticking 全包 with 4 active horses gives 4 × 3 / 2 = 6 pairs.
        tick(5, R.id.item_ly_jiao)
        val d = betDialog()
        assertTrue(d.isShowing)
        assertEquals("6", text(R.id.touzhu_number_tv_dia, d))
        tick(5, R.id.item_ly_jiao)
        assertEquals("0", text(R.id.touzhu_number_tv_dia, d))
    }

    @Test
    fun singleCancelClearsTheJiaoBoxWithThePairsLastEntry() {
        open("3")
        pick(0, 1)
        val d = betDialog()
        // Row 0 again after the first cancel, since the list shrinks to the one remaining entry.
        betRow(d, 0).findViewById<View>(R.id.item_tz_cancel).performClick()
        assertEquals("1", text(R.id.touzhu_number_tv_dia, d))
        assertTrue(box(1, R.id.item_ly_jiao).isChecked)
        betRow(d, 0).findViewById<View>(R.id.item_tz_cancel).performClick()
        assertFalse(box(1, R.id.item_ly_jiao).isChecked)
        assertFalse(d.isShowing)
    }

    @Test
    fun confirmAsksForLoginRefusesAZeroStakeThenSendsTheBet() {
        open("1")
        pick(0, 1)
        val d = betDialog()
        val confirm = d.findViewById<View>(R.id.confirm_bet_lin)
        LoginUtil.setCacheValue("User-uid", "")
        confirm.performClick()
        (ShadowDialog.getLatestDialog() as SecondCommitDialog).findViewById<View>(R.id.second_commit_confirm).performClick()
        assertEquals("com.galrilor.android.plugin.user.login.LoginActivity", shadowOf(a).nextStartedActivity.component!!.className)
        LoginUtil.setCacheValue("User-uid", "1001")
        val money = betRow(d, 0).findViewById<EditText>(R.id.item_tz_money)
        money.setText("0")
        confirm.performClick()
        assertEquals("投注金额不能为0!", ShadowToast.getTextOfLatestToast())
        money.setText("10")
        // A stake of 10 at odds 3.5 gives 35.0.
        assertEquals("猜对可得35.0元", text(R.id.dialog_caidui_money, d))
        confirm.performClick()
        // 1000.00 − 10 = 990.00, shown once the server's reply is handled.
        waitUntil { text(R.id.mTvPaiWeiUserPrice) == "￥990.00" }
        assertEquals("下注成功!,余额还剩990.00元。", ShadowToast.getTextOfLatestToast())
        assertEquals("990.00", LoginUtil.getCacheValue("User-price"))
        // A sent bet clears the entries.
        assertEquals("0", text(R.id.touzhu_number_tv_dia, d))
        // The server's "盘口数据更新" refreshes the odds and sends the bet again.
        pick(0, 1)
        betRow(d, 0).findViewById<EditText>(R.id.item_tz_money).setText("10")
        a.showErroBet("盘口数据更新")
        waitUntil { text(R.id.mTvPaiWeiUserPrice) == "￥980.00" }
        // 990.00 − 10 = 980.00 after the repeated bet.
        assertEquals("980.00", LoginUtil.getCacheValue("User-price"))
    }

    @Test
    fun aFailedMenuRefreshShowsTheErrorAndSendsNoBet() {
        open("1")
        pick(0, 1)
        val d = betDialog()
        betRow(d, 0).findViewById<EditText>(R.id.item_tz_money).setText("10")
        val port = LoginUtil.getCacheValue("Url-url-main-list").substringAfterLast(":").toInt()
        server.stop()
        a.findViewById<View>(R.id.title_bar_right).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.pop_update).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == err_1 }
        assertEquals(err_1, ShadowToast.getTextOfLatestToast())
        // Back up, the server gets no bet that was never confirmed.
        server.start(port)
        // This waits the full 5 s, since the price is expected not to change; the next lines check
        // that.
        waitUntil { text(R.id.mTvPaiWeiUserPrice) != "￥1000.00" }
        assertEquals("￥1000.00", text(R.id.mTvPaiWeiUserPrice))
        assertEquals("1", text(R.id.touzhu_number_tv_dia, d))
    }

    @Test
    fun aRaceThatTakesNoBetsShowsItsStatus() {
        open("1", "103")
        pick(0, 1)
        betDialog().findViewById<View>(R.id.confirm_bet_lin).performClick()
        // Race 103's status text comes back as the toast.
        assertEquals("已封盘", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun menuDimsTheScreenAndOpensShuoMing() {
        open("1")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        a.findViewById<View>(R.id.title_bar_right).performClick()
        // The popup dims the window to 0.7 alpha while it is shown; closing it restores 1.
        assertEquals(0.7f, a.window.attributes.alpha, 0f)
        val pop = app.latestPopupWindow
        pop.contentView.findViewById<View>(R.id.pop_shuoming).performClick()
        assertFalse(pop.isShowing)
        assertEquals(1f, a.window.attributes.alpha, 0f)
        assertEquals(ShuoMingActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
