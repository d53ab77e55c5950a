/*
 * Stateless helpers for a race plugin: display and unit conversion, HTML and colour text,
 * two-decimal money strings from BigDecimal arithmetic, and lottery draw analysis. Draw results
 * arrive as "+"-joined ball strings. hezhi sums them, and danShuang and daXiao build on that sum.
 * The click helpers start activities in other plugins through RePlugin by plugin and class name,
 * passing extras in Intents. The only outside state read is Preference, in getOssConfValue.
 */
package co.galrilor.android.plugin.race.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import co.galrilor.android.commonlib.utils.Preference
import co.galrilor.android.plugin.race.R
import co.galrilor.android.plugin.race.ui.ShuoMingActivity
import co.galrilor.android.plugin.race.widget.dialog.SecondCommitDialog
import co.galrilor.android.test.login.LoginUtil

import com.qihoo360.replugin.RePlugin

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

object CommonUtils {

    /**
     * A count of zero or below skips the loop and yields an empty string.
     */
    fun getBlankSpace(count: Int = 1): String {
        val sb = StringBuilder()
        for (i in 0 until count) {
            sb.append(" ")
        }

        return sb.toString()
    }

    //6.0以下使用context.getResources().getColor,6.0以上使用context.getColor
    fun getColor(context: Context, colorId: Int) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) context.getColor(colorId) else context.resources.getColor(colorId)

    /**
     * Reads the default display's metrics and returns width first, then height, in pixels.
     */
    fun getScreenSize(activity: Activity): IntArray {
        val metrics = DisplayMetrics()
        val windowManager: WindowManager = activity.windowManager
        windowManager.defaultDisplay.getMetrics(metrics)
        return intArrayOf(metrics.widthPixels, metrics.heightPixels)
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds positive results to the nearest pixel, e.g. 10dp at
        // density 2.75 gives 27.5 + 0.5, so 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Falls back to an empty string when getPackageInfo returns null.
     */
    fun getAppName(mContext: Context): String {
        val packInfo = getPackageInfo(mContext)
        return if (packInfo != null) {
            packInfo.applicationInfo.loadLabel(mContext.packageManager).toString()
        } else ""
    }

    /**
     * Flags 0 requests only basic fields; a NameNotFoundException is printed and null is returned.
     */
    fun getPackageInfo(context: Context): PackageInfo? {
        var packInfo: PackageInfo? = null
        try {
            packInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return packInfo
    }

    fun setTextForHtml(html: String): Spanned? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
    }

    fun formatTextWithColor(context: Context, colorId: Int, str2: String, str1: String ="第", str3: String = "期"): Spanned? {
        // %1s, %2s and %3s are minimum-width-one specifiers, not positional indexes, so the
        // arguments fill in order, e.g. "第 <font color="#ff0000">123</font> 期".
        val htmlStr = String.format("%1s <font color=\"${toHexEncoding(getColor(context, colorId))}\">%2s</font> %3s", str1, str2, str3)
        return CommonUtils.setTextForHtml(htmlStr)

    }

    //期号都是红色
    fun formatTextHistoryNumber(context: Context, str: String): String {
        // Returns raw HTML, not a Spanned, so the caller still has to pass it through
        // setTextForHtml.
        return String.format("<font color=\"#ff0000\">%s</font>", str)
    }


    //10进制转换为红绿蓝的16进制
    fun toHexEncoding(color: Int): String {
        var R: String
        var G: String
        var B: String
        val sb = StringBuffer()
        R = Integer.toHexString(Color.red(color))
        G = Integer.toHexString(Color.green(color))
        B = Integer.toHexString(Color.blue(color))

        // 判断获取到的R,G,B值的长度 如果长度等于1 给R,G,B值的前边添0
        R = if (R.length == 1) "0$R" else R
        G = if (G.length == 1) "0$G" else G
        B = if (B.length == 1) "0$B" else B

        sb.append("0x")
        sb.append(R)
        sb.append(G)
        sb.append(B)

        // Hex digits never contain x, so only the leading "0x" becomes "#".
        return sb.toString().replace("0x", "#")
    }

    fun isNumeric(str: String?): Boolean {
        if (str == null || str.isEmpty()) return false
        // Accepts an optional sign, digits and an optional fraction with at least one digit, so
        // "-3.5" passes but "1.", ".5" and "1e3" fail.
        val pattern = Pattern.compile("^[-+]?[0-9]+(\\.[0-9]+)?$")
        val isNum = pattern.matcher(str)

        return isNum.matches()
    }

    fun getTodayDate(pattern: String = "yyyy-MM-dd"): String {
        // Formatting uses the device's default locale, which can affect digits and month names for
        // some patterns.
        val sdf = SimpleDateFormat(pattern, Locale.getDefault())
        val curDate = Date(System.currentTimeMillis())//获取当前时间
        return sdf.format(curDate)
    }

    fun getStrArr(str: String, pattern: String = " "): List<String> {

        return if (str.isEmpty()) {
            emptyList()
        } else {
            // Splits on the literal separator after trimming, so doubled separators yield empty
            // entries, e.g. "1  2" gives ["1", "", "2"].
            str.trim().split(pattern)
        }

    }

    fun checkArrIs(arr: List<String>, patternStr: String): Boolean {
        if (arr.isEmpty()) return false
        val pattern = Pattern.compile(patternStr)
        for (i in arr) {
            val matcher = pattern.matcher(i)
            // find() matches anywhere in the entry, so patternStr must be anchored to test whole
            // entries. An empty list counts as a failure.
            if (!matcher.find())
                return false
        }

        return true
    }


    /**
     * Keeps the first occurrence of each value in original order. contains() makes this quadratic
     * in list size.
     */
    fun checkRepeatArr(arr: List<String>): List<String> {
        val list = ArrayList<String>()
        for (i in arr) {
            if (!list.contains(i)) {
                list.add(i)
            }
        }

        return list
    }

    fun checkRepeat(arr: List<String>): Boolean {

        // List equality compares elements in order, so this is true exactly when the list has no
        // duplicates.
        return checkRepeatArr(arr) == arr
    }

    fun getValueFromString(str: String): List<Int> {
        val list = ArrayList<Int>()
        if (str.isNotEmpty()) {
            val pattern = Pattern.compile("-?\\d+(\\.\\d+)?")
            val matcher = pattern.matcher(str)
            while (matcher.find()) {
                // Decimal matches are truncated toward zero, e.g. "a-3.7b12" gives [-3, 12].
                list.add(matcher.group().toDouble().toInt())
            }
        }

        return list
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    fun px2dip(context: Context, pxValue: Int): Int {
        val scale = context.resources.displayMetrics.density
        // Same rounding as dip2px, but dividing by density, e.g. 28px at density 2.75 gives 10.18
        // + 0.5, so 10.
        return (pxValue / scale + 0.5f).toInt()
    }

    fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * 计算金额
     */
    fun jiSuanJingE(pt_jinge: Double, pt_beishu: Double) = getStringOutE(BigDecimal(pt_jinge).multiply(BigDecimal(pt_beishu)).toDouble())

    /**
     * 精确计算金额用的
     */
    fun doubleSub(value1: Double, value2: Double): String {
        //用来精确计算
        val b1 = BigDecimal(value1)
        val b2 = BigDecimal(value2)
        return getStringOutE(b1.subtract(b2).toDouble())
    }

    /**
     * 金额格式化输出
     */
    fun getStringOutE(d: Double): String {
        // Zero short-cuts to "0.00". Otherwise the pattern keeps at least one integer digit and
        // exactly two decimals, with no grouping, using DecimalFormat's default HALF_EVEN
        // rounding, e.g. 3.5 gives "3.50".
        return if (d == 0.0) {
            "0.00"
        } else {
            val df = DecimalFormat("#######0.00")
            df.format(d)
        }
    }

    fun getStringOutE(price: String?): String {
        var newPrice = "0.0"
        // Null, empty or unparseable input leaves the result at "0.0", which has one decimal,
        // unlike the "0.00" of the Double overload.
        if (price != null && price.isNotEmpty()) {
            try {
                newPrice = getStringOutE(price.toDouble())
            } catch (e: NumberFormatException) {
            }
        }

        return newPrice
    }

    /**
     * 精确计算金额用的
     */
    fun doubleAdd(value1: Double, value2: Double): String {
        val b1 = BigDecimal(value1)
        val b2 = BigDecimal(value2)
        return getStringOutE(b1.add(b2).toDouble())
    }

    /**
     * 提供相对精确的除法运算 （相除之后四舍五入为精确度相除后需要保留的位数）
     *
     * @return
     * 两个参数的商
     */
    @Throws(IllegalAccessException::class)
    fun doubleDiv(value1: Double, value2: Double, scale: Int): Double {

        /** 如果精确度小于0，抛异常  */
        if (scale < 0) {
            // A negative scale is rejected before any division takes place.
            throw IllegalAccessException("精确度不能小于0")
        }
        // Going through toString builds each BigDecimal from the double's shortest decimal form,
        // e.g. 1.0 / 3.0 at scale 2 gives 0.33. A zero divisor makes divide throw
        // ArithmeticException.
        val b1 = BigDecimal(value1.toString())
        val b2 = BigDecimal(value2.toString())

        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).toDouble()
    }

    fun subZeroAndDot(s: String): String {
        var str = s
        // Only strings with a dot after the first character are trimmed, so "100" keeps its zeros,
        // "12.500" becomes "12.5" and "3.000" becomes "3." then "3.0".
        if (str.isNotEmpty() && str.indexOf(".") > 0) {
            str = str.replace("0+?$".toRegex(), "")//去掉多余的0
            str = str.replace("[.]$".toRegex(), ".0")//如最后一位是.则补0
        }
        return str
    }

    fun hezhi(jsTag: String, balls: String): String {
        // An empty draw gives "-". Otherwise every tag sums the "+"-separated integers, e.g.
        // "1+5+6" gives "12". A non-integer part throws NumberFormatException.
        return if (balls.isEmpty()) {
            "-"
        } else {
            val cout: Int
            when (jsTag) {
                "k3" -> {
                    val split = balls.split("+")
                    var sum = 0
                    for (i in split) {
                        sum += i.toInt()
                    }
                    cout = sum
                }
                "3d" -> {
                    val split = balls.split("+")
                    var sum = 0
                    for (i in split) {
                        sum += i.toInt()
                    }
                    cout = sum

                }
                else -> {
                    val split = balls.split("+")
                    var sum = 0
                    for (i in split) {
                        sum += i.toInt()
                    }
                    cout = sum
                }
            }

            cout.toString()
        }
    }

    /**
     * 双单
     */
    fun danShuang(jsTag: String, balls: String): String {
        return if (balls.isNotEmpty()) {
            // Parity of the hezhi sum, with even giving 双 and odd giving 单, e.g. "1+5+6" sums to
            // 12, so 双.
            val cout = hezhi(jsTag, balls).toInt()

            if (cout % 2 == 0) "双" else "单"
        } else "-"

    }

    fun danShuangOne(i: Int): String {
        return if (i % 2 == 0) "双" else "单"
    }

    fun daXiaoPcdd(i: Int): String {
        // Sums above 13, or negative, give 大, and 0 through 13 give 小.
        return if (i < 0 || 13 < i) {
            "大"
        } else "小"

    }

    /**
     * 大小:jsTag不同合值不同k3:两数之和大于10为大(11-18) 小于等于10为小(3-10)3d:两数之和大于13为大（14-27）小于等于13为小（0-13）
     */
    fun daXiao(jsTag: String, balls: String): String {
        // Uses the same sum as hezhi, e.g. k3 "1+5+6" is 12, above 10, so 大. Tags other than k3
        // and 3d give "-".
        val cout = hezhi(jsTag, balls).toInt()
        val str = when (jsTag) {
            "k3" -> {
                if (cout < 0 || 10 < cout) {
                    "大"
                } else "小"
            }
            "3d" -> {
                if (cout < 0 || 13 < cout) {
                    "大"
                } else "小"
            }
            else -> {
                "-"
            }
        }

        return str
    }

    fun typeNumber(s: Int): String {

        var cout = s
        var str = ""
        // Values 0 to 4 give 小, 5 to 9 give 大, and anything else gives "-"; parity is then
        // appended, e.g. 7 gives "大单" and 12 gives "-双".
        if (cout < 0 || 4 < cout) {
            str += if (5 > cout || 9 < cout) {
                "-"
            } else {
                "大"
            }
        } else str += "小"

        if (cout % 2 == 0) {
            str += "双"
        } else str += "单"


        return str
    }


    /**
     * 求最大值与最小值的差！
     *
     * @param list (1 2 3 4 5)
     * @return 4
     */
    fun methodSub(list: List<String>): String {
        // Every entry must parse as Int, and the list must be non-empty because lis[0] seeds both
        // max and min, e.g. ["7", "2", "9"] gives "7".
        val lis = list.indices.map { list[it].toInt() }

        /**
         * 最大值
         */
        var max: Int = lis[0]
        /**
         * 最小值
         */
        var min: Int = lis[0]
        var i = 0
        val size: Int = lis.size
        while (i < size) {
            if (lis[i] > max) {
                max = lis[i]
            }
            if (lis[i] < min) {
                min = lis[i]
            }
            i++
        }
        return "" + (max - min)
    }

    /**
     * 前二前三
     *
     * @param list list
     * @return 值
     */
    fun qianShan(list: List<Int>): String {
        // With repeated values, all equal gives "豹子" and otherwise "组三". Distinct values read the
        // first three entries, so at least three are required.
        //去掉重复数字之后！
        return if (list.size == list.toSet().size) {
            // Among three distinct values, a spread of exactly 2 means consecutive numbers, e.g.
            // [4, 2, 3] gives 顺子 and [1, 5, 9] gives 组六.
            if (maxOf(list[0], list[1], list[2]) - minOf(list[0], list[1], list[2]) == 2) {
                //三个数字相连
                "顺子"
            } else {
                "组六"
            }
        } else {
            val setNumber = list.toSet().size
            if (setNumber == 1) {
                "豹子"
            } else {
                "组三"
            }
        }
    }

    /**
     * pk10 龙虎
     *
     * @return 对应的值
     */
    fun pk10RightHead(balls: String): String {
        // Each of the first five positions is compared as text with its mirror from the end. With
        // ten balls, the 1st is compared with the 10th, down to the 5th with the 6th, and the
        // results are joined as "龙|虎|...". At least five entries are needed.
        val list = balls.split("+")
        val sb = StringBuilder()

        for (i in 0..4) {
            if (list[i] > list[list.size - 1 - i]) sb.append("龙") else sb.append("虎")
            if (i != 4) {
                sb.append("|")
            }
        }

        return sb.toString()
    }

    fun elevenX5(balls: String): String {
        val list = balls.split("+")
        var cout = 0
        for (i in list) {
            cout += i.toInt()
        }

        // A sum of 15 to 29 gives 小, 30 to 45 gives 大, and anything else gives an empty label;
        // parity follows after a space, e.g. "3+5+7+9+11" is 35, giving "大 单".
        var str: String = if (15 > cout || 29 < cout) {
            if (30 > cout || 45 < cout) {
                ""
            } else {
                "大"
            }
        } else {
            "小"
        }
        str += " "
        str += if (cout % 2 == 0) "双" else "单"

        return str

    }

    /**
     * 隐藏软键盘
     */
    fun hideSoftInput(mContext:Context, view: View) {
        (mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
            // Uses the view's window token, and HIDE_NOT_ALWAYS asks the input method to hide
            // unless it was opened explicitly by the user.
            hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }

    }

    fun isShowSoftInput(mContext:Context){
    }

    fun formatQishu(qishu: String?): String {
        // Null or empty gives "--". Longer values keep only their last four characters, e.g.
        // "123456" gives "3456".
        return if (qishu == null || qishu.isEmpty()) {
            "--"
        } else {
            if (qishu.length > 4) {
                qishu.subSequence(qishu.length - 4, qishu.length).toString()
            } else {
                qishu
            }
        }

    }

    fun getVersionName(context: Context): String {
        // "1.0" is returned both when the package info can't be read and when versionName is null.
        var versionName = "1.0"
        getPackageInfo(context)?.let {
            versionName = it.versionName ?: "1.0"
        }

        return versionName
    }

    //点击事件 跳转到登录
    fun clickToLogin(mContext: Context) {
        // Starts the login activity in the user plugin, addressed by plugin name and class name.
        RePlugin.startActivity(mContext, RePlugin.createIntent("co.galrilor.android.plugin.user",
                "com.galrilor.android.plugin.user.login.LoginActivity"
        ))
    }

    //点击事件 跳转到 购彩大厅
    fun clickToBuyCar(mContext: Context, intent: Intent) {
        // The caller's intent, with any extras it carries, is passed through to the buy activity
        // in the lottery plugin.
        RePlugin.startActivity(mContext, intent, "co.galrilor.android.plugin.lottery",
                "co.galrilor.android.plugin.lottery.activity.buycar.BuycarActivity")
    }

    //开奖页跳转到注单
    fun clickBettingRecord(mContext: Context) {
        // Logged-out users are sent to login instead. Logged-in users reach the betting record
        // with gameType "7".
        if (!LoginUtil.isLogin()) {
            RePlugin.startActivity(mContext, RePlugin.createIntent("co.galrilor.android.plugin.user",
                    "com.galrilor.android.plugin.user.login.LoginActivity"))
        } else {
            val intent = Intent()
            intent.putExtra("gameType", "7")
            RePlugin.startActivity(mContext, intent, "co.galrilor.android.plugin.main",
                    "co.galrilor.android.plugin.main.ui.me.bettingRecord.BettingRecordActivity")
        }
    }

    //走势图
    fun clickToTrend(mContext: Context, intent: Intent) {
        RePlugin.startActivity(mContext, intent, "co.galrilor.android.plugin.main",
                "co.galrilor.android.plugin.main.ui.lotto.LottoActivity")
    }

    //号单
    fun clickToSheetPath(mContext: Context, intent: Intent) {
        RePlugin.startActivity(mContext, intent, "co.galrilor.android.plugin.sheetpath",
                "co.galrilor.android.plugin.sheetpath.activity.MainActivity")
    }

    //根据gameId跳转进相应界面
    fun clickLottoLadder(mActivity: Activity?, gameid: String) {
        val intent = Intent()
        intent.putExtra("currentGameId", gameid)

        // Game ids "50" and "55" both open the racing activity, "51" opens the ladder game, and
        // any other id opens the lottery activity. Each receives currentGameId.
        when (gameid) {
            "50" -> RePlugin.startActivity(mActivity, intent, "co.galrilor.android.plugin.gameracing",
                    "co.galrilor.android.plugin.gameracing.activity.PkTenNnActivity")
            "51" -> RePlugin.startActivity(mActivity, intent, "co.galrilor.android.plugin.gameladder",
                    "co.galrilor.android.plugin.gameladder.LadderGameActivity")
            "55" -> RePlugin.startActivity(mActivity, intent, "co.galrilor.android.plugin.gameracing",
                    "co.galrilor.android.plugin.gameracing.activity.PkTenNnActivity")
            else ->
                RePlugin.startActivity(mActivity, intent, "co.galrilor.android.plugin.lottery",
                        "co.galrilor.android.plugin.lottery.activity.lottery.LotteryActivity")

        }
    }

    /**
     * 提示用户登录
     */
    fun showLoginDialog(mActivity: Activity?) {
        val secondCommitDialog = SecondCommitDialog(mActivity, R.style.LoadingDialog)
        secondCommitDialog.setContentText("您未登录，请先登录!")
        // Position 1 starts the login activity without dismissing the dialog here, and any other
        // position dismisses it.
        secondCommitDialog.setDialogItemClickListener { v, position ->
            when (position) {
                1 -> {
                    RePlugin.startActivity(mActivity, RePlugin.createIntent("co.galrilor.android.plugin.user",
                            "com.galrilor.android.plugin.user.login.LoginActivity"))
                }
                else -> {
                    secondCommitDialog.dismiss()
                }

            }

        }
        secondCommitDialog.show()
    }

    //跳转到说明
    fun clickShuoMing(mContext: Context) {
        // Uses an explicit intent for an activity in this plugin, through the platform
        // startActivity rather than RePlugin.
        val intent = Intent(mContext, ShuoMingActivity::class.java)
        mContext.startActivity(intent)
    }

    /**
     * 获取oss配置值
     */
    fun getOssConfValue(key: String = "cp", defVal: String = "https://bet.hkjc.com/"): String {
        // The stored key is "oss-images-" plus key, and the elvis operator also covers a null
        // returned by Preference.
        return Preference.spGetString("oss-images-$key", defVal)
                ?: defVal
    }

    //开启马会网页
    fun openMaHui(mContext: Context) {
        // The URL comes from the "urlRaceHost" config entry, or the default when nothing is
        // stored. It is handed to the webview plugin with a fixed title.
        val url = CommonUtils.getOssConfValue("urlRaceHost")
        val intent = Intent()
        intent.putExtra("url", url)
        intent.putExtra("title", "香港马会")
        RePlugin.startActivity(mContext, intent, "co.galrilor.android.plugin.webview",
                "co.galrilor.android.plugin.webview.WebViewActivity")

    }

}
