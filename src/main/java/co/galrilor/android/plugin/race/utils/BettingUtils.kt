package co.galrilor.android.plugin.race.utils

import android.view.View
import co.galrilor.android.plugin.race.bean.HorseInfo
import co.galrilor.android.plugin.race.bean.ResultPaiWei
import co.galrilor.android.plugin.race.bean.TouzhuItemBean
import org.json.JSONArray
import org.json.JSONObject
import java.math.BigDecimal

/** Checkbox states kept in HorseInfo.isSelectDan / isSelectJiao. */
const val CBOX_SELECT = 1
const val CBOX_NOSELECT = 0

/** 0 shows the view, 1 hides it. */
fun setViewVisible(view: View?, type: Int) {
    view?.visibility = if (type == 0) View.VISIBLE else View.GONE
}

/** One key per pair of horses, whatever the order they were picked in: "3-1" and "1-3" give "1-3". */
fun getOddsKey(a: Int, b: Int): String = "${Math.min(a, b)}-${Math.max(a, b)}"

/** The odds of a pair under a play type ("1" 连赢, "2" 位置Q); 0.0 when the server has none. */
fun getOddsFormPlayType(key: String, bet_data: Map<String, Map<String, Double>>?, playType: String): Double =
        bet_data?.get(playType)?.get(key) ?: 0.0

/** A new entry for the pair under play type isLy, with the race's current odds and no stake yet. */
fun addBettingBean(isLy: String, paiWei: ResultPaiWei, bettingKey: String, danHorseInfo: HorseInfo, jiaoHorseInfo: HorseInfo): TouzhuItemBean =
        TouzhuItemBean(betting_key = bettingKey, isLy = isLy, odds = getOddsFormPlayType(bettingKey, paiWei.bet_data, isLy),
                danMaHao = danHorseInfo.number.toString(), jiaoMaHao = jiaoHorseInfo.number.toString())

/** Removes the entry of the pair (one play type). */
fun removeSingleBean(bettingKey: String, list: MutableList<TouzhuItemBean>) {
    val bean = list.firstOrNull { it.betting_key == bettingKey }
    if (bean != null) list.remove(bean)
}

/** Removes every entry of the pair (both play types of mode "3"). */
fun removeMultipleBean(bettingKey: String, list: MutableList<TouzhuItemBean>) {
    list.removeAll { it.betting_key == bettingKey }
}

fun isSelectJiao(list: MutableList<HorseInfo>): Boolean = list.any { it.isSelectJiao == CBOX_SELECT }

/** The total stake; an entry without a stake counts 0. */
fun getBettingAllAmount(list: MutableList<TouzhuItemBean>): Int = list.sumOf { it.bettingMoney.toIntOrNull() ?: 0 }

/** What the entries win if right: stake x odds, summed. */
fun getWinningAllAmount(list: MutableList<TouzhuItemBean>): Double {
    var sum = BigDecimal.ZERO
    for (bean in list) {
        sum = sum.add(BigDecimal(bean.odds.toString()).multiply(BigDecimal(bean.bettingMoney.toIntOrNull() ?: 0)))
    }
    return sum.toDouble()
}

/** The bets as the server reads them: [{"schedule_id","play_type","betting_key","odds","money"}, ...]. */
fun assemblyBettingData(schedule_id: String, list: MutableList<TouzhuItemBean>): String {
    val array = JSONArray()
    for (bean in list) {
        array.put(JSONObject()
                .put("schedule_id", schedule_id)
                .put("play_type", bean.isLy)
                .put("betting_key", bean.betting_key)
                .put("odds", bean.odds)
                .put("money", bean.bettingMoney))
    }
    return array.toString()
}

/** Why a race takes no bets (status_mobile other than 0). */
fun getStatusMobileTxt(status: Int): String = when (status) {
    1 -> "已封盘"
    2 -> "比赛已结束"
    else -> "暂停投注"
}
