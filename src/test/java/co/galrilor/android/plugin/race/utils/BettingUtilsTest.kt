/*
 * Checks the race betting helpers in one Robolectric test: building odds keys, looking up odds by
 * play type, summing stakes and payouts, building the JSON bet payload and removing entries from a
 * bet list. The same list feeds the totals, the payload and the removals, so the removals come
 * last.
 */
package co.galrilor.android.plugin.race.utils

import co.galrilor.android.plugin.race.bean.TouzhuItemBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BettingUtilsTest {
    private fun bean(key: String, ly: String, odds: Double, money: String) =
            TouzhuItemBean(betting_key = key, isLy = ly, odds = odds, bettingMoney = money)

    @Test
    fun keysSumsRemovesAndPayload() {
        assertEquals("1-3", getOddsKey(3, 1))
        assertEquals(getOddsKey(1, 3), getOddsKey(3, 1))
        val odds = mapOf("1" to mapOf("1-2" to 3.5))
        assertEquals(3.5, getOddsFormPlayType("1-2", odds, "1"), 0.0)
        // An unknown play type and a null odds map both give 0.0.
        assertEquals(0.0, getOddsFormPlayType("1-2", odds, "2"), 0.0)
        assertEquals(0.0, getOddsFormPlayType("1-2", null, "1"), 0.0)

        val list = mutableListOf(bean("1-2", "1", 1.1, "3"), bean("1-2", "2", 2.0, ""), bean("1-3", "1", 4.0, "5"))
        assertEquals(8, getBettingAllAmount(list))
        // Summed exactly: 3 x 1.1 + 5 x 4.0, an entry without a stake counts nothing.
        assertEquals(23.3, getWinningAllAmount(list), 0.0)
        assertEquals("[{\"schedule_id\":\"12\",\"play_type\":\"1\",\"betting_key\":\"1-2\",\"odds\":1.1,\"money\":\"3\"}]",
                assemblyBettingData("12", list.subList(0, 1)))

        // The copy keeps the two removals apart: removeSingleBean drops only the first "1-2"
        // entry, while removeMultipleBean drops every "1-2" entry.
        val single = list.toMutableList()
        removeSingleBean("1-2", single)
        assertEquals(listOf("2", "1"), single.map { it.isLy })
        removeMultipleBean("1-2", list)
        assertEquals(listOf("1-3"), list.map { it.betting_key })
    }
}
