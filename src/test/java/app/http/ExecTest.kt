package app.http

import android.content.ComponentName
import app.http.ext.ExtStr.err_1
import app.http.ext.exec
import app.http.ext.fetchHoldParam
import co.galrilor.android.commonlib.db.ext.DBU
import co.galrilor.android.commonlib.utils.CommonInit
import co.galrilor.android.test.login.LoginUtil
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** exec against small servers on 127.0.0.1, as the race requests send it (reqFlag 13). */
@RunWith(RobolectricTestRunner::class)
class ExecTest {
    private val servers = arrayListOf<HttpServer>()
    private val hits = AtomicInteger()
    /**
     * Method, path and body of the latest request; the handler sets it before replying, so it is
     * filled by the time call() returns.
     */
    private var lastReq = ""
    private val ok = """{"msg":0,"param":"","data":[1]}"""

    @Before
    fun setUp() {
        // LoginUtil reads its preferences through CommonInit.ctx, so this must run before any
        // cache value is set.
        CommonInit.ctx = RuntimeEnvironment.getApplication()
    }

    @After
    fun tearDown() {
        servers.forEach { it.stop(0) }
    }

    // A server answering every request with code and body; gives its address.
    private fun serve(code: Int, body: String): String {
        // Port 0 lets the system pick a free port; the real port is read back from s.address for
        // the returned address.
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { ex ->
            lastReq = "${ex.requestMethod} ${ex.requestURI.path} " + String(ex.requestBody.readBytes())
            hits.incrementAndGet()
            val b = body.toByteArray()
            ex.sendResponseHeaders(code, b.size.toLong())
            ex.responseBody.use { it.write(b) }
        }
        s.start()
        servers.add(s)
        return "http://127.0.0.1:${s.address.port}"
    }

    private fun useList(list: String) {
        LoginUtil.setCacheValue("Url-url-main-list", list)
        LoginUtil.setCacheValue("Url-url-main", "")
    }

    private fun signIn() {
        LoginUtil.setCacheValue("User-uid", "1001")
        LoginUtil.setCacheValue("User-token", "t1001")
        LoginUtil.setCacheValue("User-session_key", "s1001")
    }

    private fun req(flag: Int) = BXRequest(paramMap = hashMapOf("ac" to "getSaimaLeagueList"), reqFlag = flag)

    // Sends a request; the queue gets "ok:res", "fail:text" or "40000:text".
    private fun send(flag: Int = 13): LinkedBlockingQueue<String> {
        // The callback may arrive on another thread; a blocking queue hands it over to the test
        // thread.
        val got = LinkedBlockingQueue<String>()
        exec(req(flag), object : HttpCallBack.Stub() {
            override fun onSuccess(reqObj: String?, res: String) { got.add("ok:$res") }
            override fun onFail(reqObj: String?, errorString: String) { got.add("fail:$errorString") }
            override fun on40000Page(reqObj: String) { got.add("40000:$reqObj") }
        })
        return got
    }

    /**
     * Waits up to 5 s for the first callback; on a timeout poll gives null, and the assertion
     * shows it.
     */
    private fun call(flag: Int = 13) = send(flag).poll(5, TimeUnit.SECONDS)

    @Test
    fun postReachesOnSuccessWithRawReply() {
        useList(serve(200, ok))
        assertEquals("ok:$ok", call())
        // The ac value in paramMap also forms the path: ac=getSaimaLeagueList gives
        // /request/getSaimaLeagueList, and the form body still carries ac.
        assertEquals(true, lastReq.startsWith("POST /request/getSaimaLeagueList "))
        assertEquals(true, lastReq.contains("ac=getSaimaLeagueList"))
        // without flag 1 there is no status to read: a 2xx reply is passed on as it is
        useList(serve(200, "plain"))
        // 12 is 8|4 and lacks bit 1, while the default 13 is 8|4|1.
        assertEquals("ok:plain", call(12))
    }

    @Test
    fun status40000ClearsTokenAndSessionKey() {
        signIn()
        useList(serve(200, """{"msg":40000,"param":"","data":null}"""))
        // Under bit 1, msg 40000 goes to on40000Page with a fixed text instead of to onSuccess.
        assertEquals("40000:登录超时，请重新登录！", call())
        // The uid stays; only the token and session key are blanked, which makes isLogin false.
        assertEquals("1001", LoginUtil.getCacheValue("User-uid"))
        assertEquals("", LoginUtil.getCacheValue("User-token"))
        assertEquals("", LoginUtil.getCacheValue("User-session_key"))
    }

    @Test
    fun status45000CachesMaintenanceAndStartsMaintainActivity() {
        useList(serve(200, """{"msg":45000,"param":"","data":{"btime":"10:00","etime":"12:00",
            "service_url":"http://s/?a=1&amp;b=2"}}"""))
        send()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The activity may be started after send returns, so this polls for up to 50 × 100 ms = 5
        // s.
        for (i in 0 until 50) if (app.peekNextStartedActivity() == null) Thread.sleep(100)
        val intent = app.nextStartedActivity
        assertEquals(ComponentName("co.galrilor.android.plugin.movable",
            "co.galrilor.android.plugin.movable.anomaly.MaintainActivity"), intent.component)
        assertEquals("10:00 - 12:00", intent.getStringExtra("data"))
        // The &amp; in service_url is stored unescaped; etime goes to the preferences, while btime
        // goes to DBU's key_value table.
        assertEquals("http://s/?a=1&b=2", LoginUtil.getCacheValue("System-service_url"))
        assertEquals("12:00", LoginUtil.getCacheValue("check-maintain-etime"))
        DBU.daoKeyValue()!!.readableDatabase.rawQuery("SELECT v FROM key_value WHERE k = ?",
            arrayOf("check-maintain-btime")).use {
            it.moveToFirst()
            assertEquals("10:00", it.getString(0))
        }
    }

    @Test
    fun status40020SwitchesAddressListAndReportsParam() {
        val next = serve(200, ok)
        useList(serve(200, """{"msg":40020,"param":"线路切换","data":["$next"]}"""))
        // The reply's data array replaces the address list, and its param text is passed to
        // onFail; the next call then reaches the new server.
        assertEquals("fail:线路切换", call())
        assertEquals(next, LoginUtil.getCacheValue("Url-url-main-list"))
        assertEquals("ok:$ok", call())
    }

    @Test
    fun deadFirstAddressIsSkippedForTheNext() {
        // The socket is closed when use ends, so nothing listens on that port and the first
        // address fails to connect.
        val dead = ServerSocket(0, 0, InetAddress.getByName("127.0.0.1")).use { "http://127.0.0.1:${it.localPort}" }
        useList("$dead;${serve(200, ok)}")
        assertEquals("ok:$ok", call())
        assertEquals("1", LoginUtil.getCacheValue("Url-url-main-index"))
    }

    @Test
    fun failedRepliesReachOnFailWithErr1() {
        useList(serve(404, "no"))
        assertEquals("fail:$err_1", call())
        // A 404 is not retried, so there is one hit; getAndSet(0) also resets the counter for the
        // 500 case.
        assertEquals(1, hits.getAndSet(0))
        // 5xx goes through the list again, up to tryCount attempts in all
        useList(serve(500, "err"))
        assertEquals("fail:$err_1", call())
        assertEquals(3, hits.get())
    }

    @Test
    fun fetchHoldParamAddsFieldsOnlyUnderTheirFlags() {
        signIn()
        // Flag 1 adds nothing: only the ac from paramMap remains.
        assertEquals(setOf("ac"), fetchHoldParam(req(1)).keys)
        // Flag 8 adds the network type passed in, the client type, the edition and isHost; edition
        // is v9.9.9 while check-app-versionName is unset.
        assertEquals(mapOf("ac" to "getSaimaLeagueList", "net_type" to "wifi", "client_type" to "2",
            "edition" to "v9.9.9", "isHost" to "1"), fetchHoldParam(req(8), "wifi"))
        LoginUtil.setCacheValue("check-app-versionName", "v2.3.1")
        // 24 is 16|8: bit 16 adds uid, token and sessionkey from the cache, and edition now
        // follows check-app-versionName.
        val p = fetchHoldParam(req(24))
        assertEquals(listOf("v2.3.1", "1001", "t1001", "s1001"), listOf(p["edition"], p["uid"], p["token"], p["sessionkey"]))
        LoginUtil.setCacheValue("User-token", "")
        // With an empty token, bit 16 leaves uid out even though uid itself is cached.
        assertFalse(fetchHoldParam(req(16)).containsKey("uid"))
    }
}
