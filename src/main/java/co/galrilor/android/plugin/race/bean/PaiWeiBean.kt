package co.galrilor.android.plugin.race.bean

/** 排位: one race of a meeting, as the server's getSaimaScheduleInfo answers it. */
class PaiWeiBean(var msg: Int = 0, var param: String = "", var data: PaiWeiData? = null)

class PaiWeiData(var result: List<ResultPaiWei>? = null, var match_list: List<Match>? = null)

/** bet_data: odds by play type ("1" 连赢, "2" 位置Q), then by pair key (see getOddsKey). */
class ResultPaiWei(
    var schedule_id: Int = 0,
    var horserace_id: Int = 0,
    var update_time: String? = null,
    var course_info: String? = null,
    var status_mobile: Int = 0,
    var bet_data: Map<String, Map<String, Double>>? = null,
    var horse_info: List<HorseInfo> = emptyList()
)

/** isSelectDan / isSelectJiao hold CBOX_SELECT or CBOX_NOSELECT; isFullMeal marks the 全包 row. */
class HorseInfo(
    var number: Int? = null,
    var name: String? = null,
    var is_quit: Int = 0,
    var bet_data: Any? = null,
    var isSelectDan: Int = 0,
    var isSelectJiao: Int = 0,
    var isFullMeal: Boolean = false
)

class Match(var schedule_id: Int = 0, var match_number: Int = 0)
