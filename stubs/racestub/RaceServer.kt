/*
 * Stand-in race server: the betting server is not here. A plain HTTP server on 127.0.0.1 that reads
 * its races, odds and users from a data file (stubs/race-data.json) and answers POST /request/<ac>
 * for getSaimaLeagueList, getSaimaScheduleInfo and saimaXiaZhu with {"msg", "param", "data"}
 * (msg 0 = ok). A bet checks login (40000), race status, odds, stake and balance, then takes the
 * stake off the user's balance. State lives in memory only.
 */
package racestub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * Holds the parsed races and users and a balance per uid. Only bet changes a balance, so a new
 * instance starts every balance again from the data.
 */
class RaceServer(json: String) {
    constructor(file: File) : this(file.readText())

    private val root = JsonParser.parseString(json).asJsonObject
    private val races = root.getAsJsonArray("races").map { it.asJsonObject }
    private val users = root.getAsJsonArray("users").map { it.asJsonObject }
    /**
     * Keyed by uid, so a duplicated uid keeps the last user's price.
     */
    private val balances = users.associate { it["uid"].asString to BigDecimal(it["price"].asString) }.toMutableMap()
    private var server: HttpServer? = null

    /** Binds 127.0.0.1 on [port] (0 = any free port) and returns the bound port. */
    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        // Every path under /request/ reaches handle, and the rest of the path picks the action.
        s.createContext("/request/") { handle(it) }
        s.start()
        server = s
        return s.address.port
    }

    fun stop() {
        // Delay 0 stops at once without waiting for open exchanges; calling stop twice or before
        // start does nothing.
        server?.stop(0)
        server = null
    }

    /**
     * Serializes requests on this instance, so the balance read and write inside bet cannot
     * interleave between two bets.
     */
    @Synchronized
    private fun handle(ex: HttpExchange) {
        val form = parseForm(ex.requestBody.readBytes().toString(Charsets.UTF_8))
        // Failures still go out as HTTP 200; only msg tells them apart, and an unknown action gets
        // msg 1.
        val reply = when (ex.requestURI.path.removePrefix("/request/")) {
            "getSaimaLeagueList" -> leagueList(form["horserace_id"] ?: "")
            "getSaimaScheduleInfo" -> scheduleInfo(form["schedule_id"] ?: "")
            "saimaXiaZhu" -> bet(form)
            else -> answer(1, "未知请求")
        }
        val bytes = reply.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        // The length counts bytes, not characters, because the Chinese messages take several bytes
        // each in UTF-8.
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /**
     * A pair without '=' maps to an empty value, a repeated key keeps its last value, and limit =
     * 2 keeps any '=' inside a value.
     */
    private fun parseForm(body: String): Map<String, String> = body.split("&").filter { it.isNotEmpty() }.associate {
        val kv = it.split("=", limit = 2)
        URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
    }

    private fun answer(msg: Int, param: String, data: JsonElement? = null) = JsonObject().apply {
        addProperty("msg", msg)
        addProperty("param", param)
        add("data", data)
    }

    /**
     * An unknown or empty id falls back to the first race's meeting: with races in meetings A and
     * B, "x" gives every race of A. An empty races array makes first() throw.
     */
    private fun meeting(horseraceId: String): List<JsonObject> {
        val id = if (races.any { it["horserace_id"].asString == horseraceId }) horseraceId
        else races.first()["horserace_id"].asString
        return races.filter { it["horserace_id"].asString == id }
    }

    private fun race(scheduleId: String) = races.firstOrNull { it["schedule_id"].asString == scheduleId }

    private fun leagueList(horseraceId: String) = answer(0, "", JsonArray().apply {
        meeting(horseraceId).forEach { r ->
            add(JsonObject().apply {
                listOf("schedule_id", "horserace_id", "match_number", "name").forEach { add(it, r[it]) }
            })
        }
    })

    private fun scheduleInfo(scheduleId: String): JsonObject {
        val r = race(scheduleId) ?: return answer(1, "赛事不存在")
        val result = JsonObject().apply {
            listOf("schedule_id", "horserace_id", "update_time", "course_info", "status_mobile").forEach { add(it, r[it]) }
            // The data's odds and horses go out under the names bet_data and horse_info.
            add("bet_data", r["odds"])
            add("horse_info", r["horses"])
        }
        val matches = JsonArray().apply {
            // The match list covers every race of the same meeting, this one included.
            meeting(r["horserace_id"].asString).forEach { m ->
                add(JsonObject().apply { add("schedule_id", m["schedule_id"]); add("match_number", m["match_number"]) })
            }
        }
        return answer(0, "", JsonObject().apply {
            add("result", JsonArray().apply { add(result) })
            add("match_list", matches)
        })
    }

    private fun bet(form: Map<String, String>): JsonObject {
        val uid = form["uid"] ?: ""
        // The uid, the token and the sessionkey field must all match the same user.
        val user = users.firstOrNull {
            it["uid"].asString == uid && it["token"].asString == form["token"] && it["session_key"].asString == form["sessionkey"]
        } ?: return answer(40000, "请先登录")
        // A missing data field becomes an empty list, which passes every check with a total of 0
        // and leaves the balance unchanged.
        val entries = JsonParser.parseString(form["data"] ?: "[]").asJsonArray.map { it.asJsonObject }
        // All entries pass each check before the next check starts, and nothing is deducted until
        // the last one, so a refused bet takes nothing.
        for (e in entries) {
            val r = race(e["schedule_id"].asString) ?: return answer(1, "赛事不存在")
            if (r["status_mobile"].asInt != 0) return answer(1, "已停止投注")
        }
        for (e in entries) {
            val odds = race(e["schedule_id"].asString)!!["odds"].asJsonObject
                .getAsJsonObject(e["play_type"].asString)?.get(e["betting_key"].asString)
            // Odds are compared as doubles: "3.50" matches 3.5, but 3.49 is refused.
            if (odds == null || odds.asDouble != e["odds"].asDouble) return answer(1, "盘口数据更新")
        }
        // Money that is not a number becomes zero, which the next check refuses.
        val stakes = entries.map { it["money"].asString.toBigDecimalOrNull() ?: BigDecimal.ZERO }
        if (stakes.any { it.signum() <= 0 }) return answer(1, "投注金额不能为0!")
        val total = stakes.fold(BigDecimal.ZERO, BigDecimal::add)
        val balance = balances.getValue(user["uid"].asString)
        // With a balance of 10.00, stakes "3" and "5" total 8 and leave 2.00; stakes totalling
        // 10.01 are refused.
        if (total > balance) return answer(1, "余额不足")
        val left = balance - total
        balances[uid] = left
        // The reply rounds to two places (2.005 gives "2.01"), while the stored balance keeps its
        // full scale.
        return answer(0, "", JsonObject().apply { addProperty("price", left.setScale(2, RoundingMode.HALF_UP).toPlainString()) })
    }
}
