/*
 * Sends a bet for an id with its data string and reports the outcome to a SaimaXiazhuCon view. The
 * constructor fetches the IHttp binder through RePlugin and registers with the view.
 * getSaimaXiaZhu builds the request, moves to a pool thread and sends it through the binder, or
 * through exec when none was found. The reply is mapped to BetSuccessbean, and the view update is
 * posted with HttpUtils.post. On success the view receives the bet data, and on failure it
 * receives the server's param text.
 */
package co.galrilor.android.plugin.race.presenter

import app.http.HttpCallBack
import app.http.IHttp
import app.http.bean.BaseStringResult
import app.http.ext.exec
import app.http.utils.HttpUtils
import app.http.utils.ThreadPoolUtils
import android.content.Intent
import android.util.Log
import co.galrilor.android.commonlib.utils.CommonInit
import co.galrilor.android.plugin.race.bean.BetSuccessbean
import co.galrilor.android.plugin.race.contract.SaimaXiazhuCon
import co.galrilor.android.plugin.race.http.getSaimaXiaZhuReq
import com.google.gson.Gson
import com.qihoo360.replugin.RePlugin

/**
 * 下注界面
 */
class SaimaXiazhuPresenter(val mView: SaimaXiazhuCon.View) : SaimaXiazhuCon.Presenter{

    /**
     * Null when fetchBinder returns nothing; no method in this class clears it, so the choice made
     * at construction holds for the presenter's lifetime.
     */
    private var iHttpBinder: IHttp? = null

    init {
        RePlugin.fetchBinder("a.b.c.d.e.http", "pluginHttpBinder")?.let {
            iHttpBinder = IHttp.Stub.asInterface(it)
        }

        mView.setBetPresenter(this)
    }

    override fun getSaimaXiaZhu(id: String, data: String) {
        // Snapshot of the binder taken before the pool hop, alongside the request, which is built
        // here on the calling thread.
        val iHttp = iHttpBinder
        val bx = getSaimaXiaZhuReq(id,data)
        try {
            // The outer try only covers submitting this task; errors inside the callbacks are
            // handled by their own catch.
            ThreadPoolUtils.execute {
                val b = object : HttpCallBack.Stub() {
                    override fun onSuccess(reqObj: String?, res: String) {
                        try {
                            if (BaseStringResult::class == String::class) {
                                HttpUtils.post {
                                    res as BaseStringResult
                                    if (res != null) {
                                        val json = Gson().toJson(res)
                                        val response = Gson().fromJson(
                                            json,
                                            BetSuccessbean::class.java
                                        )
                                        if (response.msg == 0) {
                                            mView.showSucceedBet(response.data)
                                        } else {
                                            mView.showErroBet(response.param)
                                        }
                                    } else {
                                        mView.showErroBet(res.param)
                                    }
                                }
                            } else {
                                // The raw reply is parsed on the callback thread before posting;
                                // invalid JSON throws into the catch, which posts a
                                // data-conversion error message.
                                val result: BaseStringResult =
                                    Gson().fromJson(res, BaseStringResult::class.java)
                                HttpUtils.post {
                                    if (result != null) {
                                        // The JSON round trip re-reads the parsed fields as
                                        // BetSuccessbean, whose msg, data and param decide what
                                        // the view receives.
                                        val json = Gson().toJson(result)
                                        val response = Gson().fromJson(
                                            json,
                                            BetSuccessbean::class.java
                                        )
                                        // msg 0 means success, and only response.data goes to the
                                        // view; any other value passes param through as-is, with
                                        // no fallback text when it is empty.
                                        if (response.msg == 0) {
                                            mView.showSucceedBet(response.data)
                                        } else {
                                            mView.showErroBet(response.param)
                                        }
                                    } else {
                                        mView.showErroBet(result.param)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            HttpUtils.post {
                                Log.d("errLog", e.message)
                                mView.showErroBet("数据格式转换异常！")
                            }

                        }
                    }

                    override fun onFail(reqObj: String?, errorString: String) {
                        HttpUtils.post {
                            // The transport's own errorString is shown directly rather than a
                            // fixed message.
                            mView.showErroBet(errorString)
                        }
                    }

                    override fun on40000Page(reqObj: String) {
                        HttpUtils.post {
                            // The timeout message reaches the view first, then the user plugin's
                            // LoginActivity is started from CommonInit.ctx.
                            mView.showErroBet("登陆超时，请重新登陆!")
                            RePlugin.startActivity(
                                CommonInit.ctx,
                                Intent(),
                                "co.galrilor.android.plugin.user",
                                "com.galrilor.android.plugin.user.login.LoginActivity"
                            )
                        }

                    }

                }
                // Falls back to exec in this process when no binder was fetched; otherwise bx and
                // the callback go over the binder.
                if (iHttp == null) {
                    exec(bx, b)
                } else {
                    iHttp.callHttp(bx, b)
                }
            }
        }catch (e: Exception){
            mView.showErroBet("请求失败，请重试！")
        }
    }
}
