/*
 * Drives the three race presenters against RaceServer, which serves the data in
 * ../stubs/race-data.json on a local port; LoginUtil's address list is pointed at that port. Each
 * view object appends whatever it is handed to one shared list. next() runs the main looper until
 * that list has an entry and then takes it, so every test calls a presenter and then reads the
 * results in the order they arrived.
 */
package co.galrilor.android.plugin.race.presenter

import android.os.Looper
import co.galrilor.android.commonlib.utils.CommonInit
import co.galrilor.android.plugin.race.bean.DataBack
import co.galrilor.android.plugin.race.bean.PaiWeiBean
import co.galrilor.android.plugin.race.bean.RaceHomeBean
import co.galrilor.android.plugin.race.contract.PaiWeiCon
import co.galrilor.android.plugin.race.contract.RaceHomeCon
import co.galrilor.android.plugin.race.contract.SaimaXiazhuCon
import co.galrilor.android.plugin.race.http.getPaiWeiReq
import co.galrilor.android.test.login.LoginUtil
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import racestub.RaceServer
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class RacePresentersTest {
    /**
     * The path is relative to the working directory of the test run.
     */
    private val server = RaceServer(File("../stubs/race-data.json"))
    private val got = mutableListOf<Any?>()

    private val paiWeiView = object : PaiWeiCon.View {
        override fun setPaiWeiPresenter(presenter: PaiWeiCon.Presenter?) {}
        override fun showSucceedPaiWei(bean: PaiWeiBean?) { got += bean }
        override fun showErroPaiWei(msg: String?) { got += msg }
        // The refresh view records only isBetting, and refresh errors get a prefix so they can be
        // told apart from first-load errors.
        override fun showRefreshSucceedPaiWei(bean: PaiWeiBean?, isBetting: Boolean?) { got += isBetting }
        override fun showRefreshErroPaiWei(msg: String?) { got += "refresh $msg" }
    }
    private val raceHomeView = object : RaceHomeCon.View {
        override fun setRaceHomePresenter(presenter: RaceHomeCon.Presenter?) {}
        override fun showSucceedRaceHome(bean: RaceHomeBean?) { got += bean }
        override fun showErroRaceHome(msg: String?) { got += msg }
    }
    private val betView = object : SaimaXiazhuCon.View {
        override fun setBetPresenter(presenter: SaimaXiazhuCon.Presenter?) {}
        override fun showSucceedBet(data: DataBack?) { got += data }
        override fun showErroBet(msg: String?) { got += msg }
    }

    private fun pointAt(port: Int) = LoginUtil.setCacheValue("Url-url-main-list", "http://127.0.0.1:$port")

    /** Runs the main looper until the view got one call (at most ~5 s), and returns that call. */
    private fun next(): Any? {
        val end = System.currentTimeMillis() + 5000
        while (got.isEmpty() && System.currentTimeMillis() < end) {
            // Idling runs whatever the presenters posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // If nothing arrived within 5 s, this throws IndexOutOfBoundsException and fails the test.
        return got.removeAt(0)
    }

    @Before
    fun setUp() {
        // Must come before pointAt, since LoginUtil needs CommonInit.ctx.
        CommonInit.ctx = RuntimeEnvironment.getApplication()
        pointAt(server.start())
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun getPaiWeiShowsTheRaceOrTheServersParam() {
        val p = PaiWeiPresenter(paiWeiView)
        p.getPaiWei("101")
        val race = (next() as PaiWeiBean).data!!.result!![0]
        assertEquals(listOf("金鹰", "飞燕", "银河", "追风", "雷霆"), race.horse_info.map { it.name })
        // Odds are keyed first by play type, then by pair: play type 1, pair 1-2 is 3.5.
        assertEquals(3.5, race.bet_data!!["1"]!!["1-2"]!!, 0.0)
        p.getPaiWei("999")
        // An unknown race makes the server's param text reach showErroPaiWei.
        assertEquals("赛事不存在", next())
    }

    @Test
    fun refreshPaiWeiHandsIsBettingThrough() {
        PaiWeiPresenter(paiWeiView).refreshPaiWei("101", true)
        assertEquals(true, next())
    }

    @Test
    fun getRaceHomeShowsTheRacesOrRequestErrorForAnEmptyParam() {
        RaceHomePresenter(raceHomeView).getRaceHome("7")
        assertEquals(listOf(101, 102, 103), (next() as RaceHomeBean).data!!.map { it.schedule_id })

        val empty = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        empty.createContext("/") { ex ->
            val body = """{"msg":1,"param":"","data":null}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        empty.start()
        LoginUtil.setCacheValue("Url-url-main", "")
        pointAt(empty.address.port)
        try {
            RaceHomePresenter(raceHomeView).getRaceHome("")
            assertEquals("请求错误!", next())
        } finally {
            empty.stop(0)
        }
    }

    @Test
    fun getSaimaXiaZhuShowsTheNewBalanceOrTheServersText() {
        LoginUtil.setCacheValue("User-uid", "1001")
        LoginUtil.setCacheValue("User-token", "t1001")
        LoginUtil.setCacheValue("User-session_key", "s1001")
        val p = SaimaXiazhuPresenter(betView)
        val bet = """[{"schedule_id":"101","play_type":"1","betting_key":"1-2","odds":3.5,"money":"%s"}]"""
        p.getSaimaXiaZhu("7", bet.format("10"))
        // The new balance comes from the server: 990.00 after a stake of 10.
        assertEquals("990.00", (next() as DataBack).price)
        p.getSaimaXiaZhu("7", bet.format("0"))
        assertEquals("投注金额不能为0!", next())
    }

    @Test
    fun refreshRunnableShowsRequestFailedWhenTheCallFails() {
        // The socket is closed right away, so the port is free and the request fails to connect.
        val closed = ServerSocket(0).use { it.localPort }
        pointAt(closed)
        val p = PaiWeiPresenter(paiWeiView)
        // run() is called directly on the test thread, without any scheduler.
        PaiWeiRefreshRunnable(null, getPaiWeiReq("101"), p, false, p, p).run()
        assertEquals("请求失败!", next())
    }
}
