/*
 * Plain JUnit tests, run without Robolectric, that pin the outputs of the OkExt and CommonUtils
 * helpers for fixed inputs, including empty, null and non-numeric input.
 */
package app.http.ext

import co.galrilor.android.plugin.race.utils.CommonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The OkExt and CommonUtils helpers as written. */
class OkExtTest {

    @Test
    fun okExtHelpers() {
        assertEquals("0cc175b9c0f1b6a831c399e269772661", OkExt.md5("a"))
        // 'a' ^ 'k' = 0xA (one digit), '=' ^ 'k' = 0x56, '1' ^ 'k' = 0x5A, then the upper-case MD5.
        assertEquals("DEXA565A" + OkExt.md5("a=1&encode=k").uppercase(), OkExt.xorCode("a=1", "k"))
        assertEquals("中Ab", OkExt.unescape("%u4E2D%41b"))
        val urls = mutableListOf<String>()
        // An empty string adds nothing, while "a;;b" keeps the empty part between the two
        // separators; both calls append to the same list.
        OkExt.splitUrls("", urls)
        OkExt.splitUrls("a;;b", urls)
        assertEquals(listOf("a", "", "b"), urls)
        // The input is unescaped more than once: &amp;lt; becomes &lt;, and then <.
        assertEquals("<", OkExt.unescapeHtml("&amp;lt;"))
        assertEquals("", OkExt.unescapeHtml(null))
        // fetchReqFlag tests a single bit: 6 is 4|2, so bit 2 is set and bit 1 is not.
        assertTrue(OkExt.fetchReqFlag(6, 2))
        assertFalse(OkExt.fetchReqFlag(6, 1))
        assertNotNull(OkExt.getSSLSocketFactory())
    }

    @Test
    fun commonUtilsHelpers() {
        assertEquals("1234.50", CommonUtils.getStringOutE(1234.5))
        assertEquals("0.0", CommonUtils.getStringOutE("x"))
        assertEquals("1.5", CommonUtils.subZeroAndDot("1.500"))
        // Trailing zeros are cut down to one zero; the dot is not removed.
        assertEquals("2.0", CommonUtils.subZeroAndDot("2.000"))
        assertEquals("100", CommonUtils.subZeroAndDot("100"))
        assertEquals(0.67, CommonUtils.doubleDiv(2.0, 3.0, 2), 0.0)
        assertEquals("3456", CommonUtils.formatQishu("123456"))
        assertEquals("--", CommonUtils.formatQishu(null))
        assertEquals("6", CommonUtils.hezhi("k3", "1+2+3"))
        // The same sum, 5+6+2 = 13, is 大 for k3 and 小 for 3d, so the split point depends on the
        // kind.
        assertEquals("大", CommonUtils.daXiao("k3", "5+6+2"))
        assertEquals("小", CommonUtils.daXiao("3d", "5+6+2"))
        assertEquals("大单", CommonUtils.typeNumber(7))
        assertEquals("4", CommonUtils.methodSub(listOf("1", "5", "3")))
        assertEquals(listOf("1", "2"), CommonUtils.checkRepeatArr(listOf("1", "2", "1")))
        assertEquals("顺子", CommonUtils.qianShan(listOf(3, 1, 2)))
        assertEquals("组六", CommonUtils.qianShan(listOf(1, 2, 4)))
        // The fractional 1.5 yields 1, and the doubled minus still gives -3.
        assertEquals(listOf(1, -3), CommonUtils.getValueFromString("a1.5b--3"))
    }
}
