package co.galrilor.android.plugin.race.http

import app.http.BXRequest

/** 排位: one race's horses, odds and status. */
fun getPaiWeiReq(schedule_id: String): BXRequest = raceReq("getSaimaScheduleInfo", 13, "schedule_id" to schedule_id)

/** The races of one meeting. */
fun getRaceHomeReq(horserace_id: String): BXRequest = raceReq("getSaimaLeagueList", 13, "horserace_id" to horserace_id)

/** 下注: data is the JSON array of bet entries; login fields go with it. */
fun getSaimaXiaZhuReq(id: String, data: String): BXRequest =
    raceReq("saimaXiaZhu", 29, "horserace_id" to id, "data" to data)

// POST to the "main" address list: status handling, retry and client fields (13), plus login fields (16).
private fun raceReq(ac: String, flag: Int, vararg params: Pair<String, String>) = BXRequest().apply {
    url = ""
    urlTypeName = "main"
    method = "POST"
    paramMap = hashMapOf("ac" to ac, *params)
    tag = ac
    reqFlag = flag
    tryCount = 3
}
