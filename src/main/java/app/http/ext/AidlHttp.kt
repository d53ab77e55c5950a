/*
 * Sends a BXRequest through the shared OkHttp client and reports the outcome to an optional
 * HttpCallBack. exec assembles the URL, held parameters, flag and request; a null request fails at
 * once, otherwise the call is enqueued. Network failures and HTML or 5xx replies may call exec
 * again with the same BXRequest, whose currTryCount is the counter that limits these retries.
 * Replies are read on ThreadPoolUtils, where flag 1 turns on status handling for codes 40000,
 * 40020 and 45000, and any exception thrown there ends in onFail.
 */
package app.http.ext

import app.http.BXRequest
import app.http.HttpCallBack
import app.http.bean.BaseStringResult
import app.http.utils.ThreadPoolUtils
import app.http.ext.ExtStr.err_1
import app.http.ext.OkExt.fetchReqFlag
import app.http.ext.OkExt.kClient
import app.http.ext.OkExt.kGson
import app.http.ext.OkExt.unescapeHtml

import co.galrilor.android.commonlib.db.ext.DBU
import co.galrilor.android.commonlib.utils.CommonInit
import co.galrilor.android.test.login.LoginUtil

import com.qihoo360.replugin.RePlugin

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONObject

/**
 * Re-entered for retries with the same bx and b, so the state kept in bx carries over from one
 * attempt to the next.
 */
fun exec(bx: BXRequest, b: HttpCallBack?) {
    val url = assemblyUrl(bx)
    val params = fetchHoldParam(bx)
    val reqFlag = fetchReqFlag(bx.reqFlag, 2)
    val code = httpCodeKey()
    val request = fetchRequest(
        url, bx.method, params, bx.headerMap, bx.tag,
        reqFlag, code
    )
    // When no request can be built, the callback gets err_1 and nothing is sent.
    if (request == null) {
        b?.onFail(bx.obj, err_1)
        return
    }

    // enqueue returns at once, and the result arrives later through one of the two methods below.
    kClient.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // Retries happen only when bx.url is empty and flag 3 is set.
            if (bx.url.isEmpty() && fetchReqFlag(
                    bx.reqFlag,
                    3
                )
            ) {
                // Retries also need cleanUrl to return true. With tryCount 3, counts of 1 and 2
                // retry because each is at most 2, while a count of 3 falls through to onFail.
                if (cleanUrl(bx.urlTypeName)) {
                    bx.currTryCount++
                    if (bx.currTryCount <= (bx.tryCount - 1)) {
                        exec(bx, b)
                        return
                    }
                }
            }
            b?.onFail(bx.obj, err_1)
        }

        override fun onResponse(call: Call, response: Response) {
            // The body is read and parsed on the pool, not on the thread that delivered the
            // response.
            ThreadPoolUtils.execute(object : Runnable {
                override fun run() {
                    val respStr: String?
                    try {
                            // A body can be read only once, so this string is reused by every
                            // branch below.
                            respStr = response.body()?.string()?.trim()
                            if (response.isSuccessful && fetchReqFlag(bx.reqFlag, 1)) {
                                // If the JSON does not match BaseStringResult, the exception is
                                // caught below and reported as err_1.
                                val result = kGson.fromJson(
                                    respStr,
                                    BaseStringResult::class.java
                                )
                                //status
                                when (result.msg) {
                                    // Clears the cached token and session key, then sends the
                                    // callback's page handler a fixed message.
                                    40000 -> {
                                        LoginUtil.setCacheValue("User-token", "")
                                        LoginUtil.setCacheValue("User-session_key", "")
                                        b?.on40000Page("登录超时，请重新登录！")
                                    }
                                    40020 -> {
                                        // result.data is turned back into JSON text so that jumpIp
                                        // can take it, and the caller still receives a failure
                                        // carrying result.param.
                                        val json = kGson.toJson(result.data)
                                        jumpIp(json)
                                        b?.onFail(bx.obj, result.param)
                                    }

                                    45000 -> {  //维护的时候返回
                                        val json = kGson.toJson(result.data)
                                        // getString throws when etime or btime is missing, so such
                                        // a reply goes to the catch and no maintenance screen
                                        // opens.
                                        val maintain_etime = JSONObject(json).getString("etime")
                                        val maintain_btime = JSONObject(json).getString("btime")
                                        var maintain_url = ""
                                        // service_url is optional and stays an empty string when
                                        // it is absent.
                                        if (JSONObject(json).has("service_url")) {
                                            maintain_url = JSONObject(json).optString("service_url")
                                        }
                                        maintain_url = unescapeHtml(maintain_url)
                                        LoginUtil.setCacheValue("System-service_url", maintain_url)
                                        LoginUtil.setCacheValue("check-maintain-etime", maintain_etime)
                                        LoginUtil.setCacheValue("check-maintain-btime", maintain_btime)
                                       // docache
                                        DBU.daoKeyValue()?.setValue("check-sysInfo-service_url", maintain_url)
                                        DBU.daoKeyValue()?.setValue("check-maintain-etime", maintain_etime)
                                        DBU.daoKeyValue()?.setValue("check-maintain-btime", maintain_btime)
                                        DBU.daoKeyValue()?.setValue("check-maintain-jsondata", json)

                                        // In this branch the callback gets neither onSuccess nor
                                        // onFail, and opening the plugin activity with "btime -
                                        // etime" is the only outcome.
                                        RePlugin.startActivity(
                                            CommonInit.ctx,
                                            RePlugin.createIntent("co.galrilor.android.plugin.movable", "co.galrilor.android.plugin.movable.anomaly.MaintainActivity")
                                                .putExtra("data", "$maintain_btime - $maintain_etime")
                                        )
                                    }
                                    else -> {
                                        // Any other status passes the raw trimmed string on
                                        // unchanged.
                                        b?.onSuccess(bx.obj, respStr)
                                    }
                                }
                            } else {
                                if (response.body() != null) {
                                    // the body was already read above and cannot be read a second time
                                    val returnRespStr = respStr ?: ""
                                    // HTML markers or a status code of 500 or above are treated
                                    // like a network failure and may lead to the same retry.
                                    if (returnRespStr.contains("<html") || returnRespStr.contains("<body") ||
                                        returnRespStr.contains("<head") || response.code() >= 500
                                    ) {
                                        if (bx.url.isEmpty() && fetchReqFlag(
                                                bx.reqFlag,
                                                3
                                            )
                                        ) {
                                            if (cleanUrl(bx.urlTypeName)) {
                                                bx.currTryCount++
                                                if (bx.currTryCount <= (bx.tryCount - 1)) {
                                                    exec(bx, b)
                                                    return
                                                }
                                            }
                                        }
                                        b?.onFail(bx.obj, err_1)
                                    } else if (response.isSuccessful) {
                                        // Without flag 1 there is no status to read: the raw
                                        // string is passed on.
                                        b?.onSuccess(bx.obj, respStr)
                                    } else {
                                        b?.onFail(bx.obj, err_1)
                                    }
                                } else {
                                    // A missing body fails with no chance of a retry.
                                    b?.onFail(bx.obj, err_1)
                                }
                            }
                    } catch (e: Exception) {
                        // Catches parse and JSON errors from every branch above, so the callback
                        // still hears of the failure.
                        b?.onFail(bx.obj, err_1)
                    }
                }
            })
        }
    })

}
