package co.galrilor.android.plugin.race.bean

/** The races of one meeting, as the server's getSaimaLeagueList answers it. */
class RaceHomeBean(var msg: Int = 0, var param: String = "", var data: List<RaceHome>? = null)

class RaceHome(var schedule_id: Int = 0, var horserace_id: Int = 0, var match_number: Int = 0, var name: String? = null)
