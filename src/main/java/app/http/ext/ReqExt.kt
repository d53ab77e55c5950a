/*
 * Builds OkHttp requests for BXRequest calls. assemblyUrl picks the base address, fetchHoldParam
 * adds shared and login fields to the request's parameter map, and fetchRequest turns the URL,
 * method and parameters into a Request with fixed headers. When encode is set, the parameters are
 * joined into one string, passed through OkExt.xorCode and sent under the single name "p". Address
 * state lives in the LoginUtil cache keys "Url-url-<type>", "-list" and "-index", with a
 * Preference fallback; switchUrl, cleanUrl and jumpIp update them.
 */
package app.http.ext

import app.http.BXRequest
import android.text.TextUtils
import co.galrilor.android.commonlib.utils.Preference
import co.galrilor.android.test.login.LoginUtil
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.Request
import java.util.regex.Pattern

/**
 * Read once, on first use, so later changes to the cached value are not seen in this process.
 */
val noMaJia: Boolean by lazy { loadNoMaJia() }

fun fetchRequest(
    url: String,
    m: String,
    param: HashMap<String, String>,
    header: HashMap<String, String>,
    tag: String,
    encode: Boolean,
    codeKey: String,
): Request? {
    // Stays null when url is empty or the method matches none of the three listed spellings; for
    // example "gEt" or "PATCH" gives null.
    var request: Request? = null
    if (!TextUtils.isEmpty(url)) {
        var url = url
        // The "ac" value becomes a path segment but also stays in param, so it is sent a second
        // time as a parameter.
        if (param.size > 0 && param.keys.contains("ac")) url = "${url}/${param["ac"]}"
        val req = when (m) {
            "GET", "Get", "get" -> Request.Builder().url("${url}?${getParam(param, encode, codeKey)}")
            "POST", "Post", "post" -> Request.Builder().url(url).post(buildBody(param, encode, codeKey))

            "PUT", "Put", "put" -> Request.Builder().url(url).put(buildBody(param, encode, codeKey))
            "delete", "DELETE", "Delete" -> Request.Builder().url(url).delete(buildBody(param, encode, codeKey))
            else -> null
        }
        // Replaces any headers on the builder with the fixed set plus the caller's headers.
        req?.headers(fillRequestHeader(header))
        if (tag.isNotEmpty()) req?.tag(tag)
        request = req?.build()
    }
    return request
}

/**
 * Looks in the cached current address, then the rotated list, then the last stored address. Each
 * empty pass raises currTryCount and recurses, so with tryCount 2 and currTryCount 0 there are at
 * most three passes before "" is returned.
 */
fun assemblyUrl(bx: BXRequest): String {
    return if (TextUtils.isEmpty(bx.url)) {
        var u = LoginUtil.getCacheValue("Url-url-${bx.urlTypeName}")
        if (u.isEmpty()) u = switchUrl(bx)
        if (u.isEmpty()) u = Preference.spGetString("temp-url-${bx.urlTypeName}", "")
        if (u.isEmpty()) {
            bx.currTryCount++
            if (bx.currTryCount <= bx.tryCount) assemblyUrl(bx) else ""
        } else {
            // For "main", base plus "/request" plus subUrl; other types use base plus subUrl.
            val version = if (bx.urlTypeName == "main") "/request" else ""
            // Saved so step 47 has a fallback when both the cache and the list are empty.
            Preference.spSetString("temp-url-${bx.urlTypeName}", u);"${u}${version}${bx.subUrl}"
        }
    } else "${bx.url}${bx.subUrl}"
}

fun pToStr(param: HashMap<String, String>): String {
    val list = arrayListOf<String>()
    // Nothing is URL-encoded here, and HashMap iteration order sets the order of the pairs.
    for ((k, v) in param) list.add("${k}=${v}")
    return list.joinToString("&")
}

private fun getParam(param: HashMap<String, String>, encode: Boolean, codeKey: String): String {
    var p = pToStr(param)
    if (encode) p = "p=${OkExt.xorCode(p, codeKey)}"
    return p
}

private fun buildBody(param: HashMap<String, String>, inc: Boolean, k: String): FormBody {
    val b = FormBody.Builder()
    if (inc) b.add("p", OkExt.xorCode(pToStr(param), k))
    else param.forEach { (k, v) -> b.add(k, v) }
    return b.build()
}

fun fetchHoldParam(bx: BXRequest, type: String? = null): HashMap<String, String> {
    // Created if absent and stored back, so later steps share the same map.
    val paramMap = bx.paramMap ?: HashMap()
    bx.paramMap = paramMap
    val v = LoginUtil.getCacheValue("check-app-versionName")
    if (OkExt.fetchReqFlag(bx.reqFlag, 4)) {
        paramMap["net_type"] = type ?: "Un"
        paramMap["client_type"] = "2"
        paramMap["edition"] = checkEdition(v)
        paramMap["isHost"] = if (noMaJia) "1" else "0"
    }
    if (OkExt.fetchReqFlag(bx.reqFlag, 5)) {
        val a1 = LoginUtil.getCacheValue("User-uid")
        val b = LoginUtil.getCacheValue("User-token")
        val c = LoginUtil.getCacheValue("User-session_key")
        // The three login fields are added together or not at all.
        if (!TextUtils.isEmpty(a1) && !TextUtils.isEmpty(b) && !TextUtils.isEmpty(c)) {
            paramMap["uid"] = a1
            paramMap["token"] = b
            paramMap["sessionkey"] = c
        }
    }
    return paramMap
}

private fun fillRequestHeader(header: HashMap<String, String>): Headers {
    val b = Headers.Builder()
    // add appends, so a caller header with one of these names gives a second value rather than
    // replacing it.
    b.add("GALRILOR-UA", "android")
    b.add("App-Flag", "1")
    b.add("Connection", "close")
    header.forEach { (key, value) -> b.add(key, value) }
    return b.build()
}

// Switches to the next URL of the cached list for this url type, wrapping around at the end.
fun switchUrl(bxReq: BXRequest): String {
    var r = ""
    val urls = arrayListOf<String>()
    val listValue = LoginUtil.getCacheValue("Url-url-${bxReq.urlTypeName}-list")
    var indexValue = LoginUtil.getCacheValue("Url-url-${bxReq.urlTypeName}-index")
    // A missing index counts as -1, so the first switch picks entry 0.
    if (indexValue.isEmpty()) indexValue = "-1"
    var index = indexValue.toInt()
    if (!TextUtils.isEmpty(listValue)) {
        OkExt.splitUrls(listValue, urls)
        if (urls.isNotEmpty()) {
            index++
            if (index >= urls.size) {
                Preference.spSetInt("http-plugin-req-cache-time", 0);index = 0
            }
            r = urls[index]
            LoginUtil.setCacheValue("Url-url-${bxReq.urlTypeName}", r)
            LoginUtil.setCacheValue("Url-url-${bxReq.urlTypeName}-index", "${index}")
        }
    }
    return r
}

/**
 * Clearing the current address makes the next assemblyUrl go to switchUrl. The result is always
 * true.
 */
fun cleanUrl(urlTypeName: String): Boolean {
    LoginUtil.setCacheValue("Url-url-$urlTypeName", "")
    return true
}

private fun checkEdition(input: String): String {
    // matches() needs the whole string, so "v1.2.3" and "10.0" pass, while "1" or "1.2.3.4.5" send
    // "v9.9.9".
    val p = Pattern.compile("v?[0-9]{1,3}(\\.[0-9]{1,3}){1,3}$")
    val m = p.matcher(input)
    return if (!m.matches()) "v9.9.9" else input
}

fun httpCodeKey(): String {
    val d = "HTTP_CODE_KEY_PLACEHOLDER"
    // The Preference value wins. Only if it still equals d is the cache tried, so d comes back
    // when neither is set.
    var res = Preference.spGetString("oss-images-httpKey", d)
    if (res == d) res = LoginUtil.getCacheValue("Url-http-code-key", d)
    return res
}

// The app values cached beside check-app-versionName tell a vest (马甲) build from the main app;
// absent means the main app.
private fun loadNoMaJia(): Boolean = LoginUtil.getCacheValue("check-app-noMaJia", "1") == "1"

// 40020: the server names the addresses to use instead (data: an array of them). They become the
// "main" list, and the current address and its index are cleared, so the next request takes the
// list's first address.
fun jumpIp(json: String) {
    LoginUtil.setCacheValue("Url-url-main-list", OkExt.kGson.fromJson(json, Array<String>::class.java).joinToString(";"))
    LoginUtil.setCacheValue("Url-url-main-index", "")
    cleanUrl("main")
}
