package co.galrilor.android.plugin.race.presenter

import a.b.c.d.e.http.HttpCallBack
import a.b.c.d.e.http.IHttp
import a.b.c.d.e.http.bean.BaseStringResult
import a.b.c.d.e.http.ext.exec
import a.b.c.d.e.http.utils.HttpUtils
import a.b.c.d.e.http.utils.ThreadPoolUtils
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import co.galrilor.android.commonlib.utils.CommonInit
import co.galrilor.android.plugin.race.bean.RaceHomeBean
import co.galrilor.android.plugin.race.contract.RaceHomeCon
import co.galrilor.android.plugin.race.http.getRaceHomeReq
import com.google.gson.Gson
import com.qihoo360.replugin.RePlugin
import org.json.JSONObject

class RaceHomePresenter(private val mView: RaceHomeCon.View) : RaceHomeCon.Presenter {

    private var iHttpBinder: IHttp? = null

    init {
        // If the http plugin binder can't be fetched, iHttpBinder stays null and every request
        // falls back to running in-process through exec.
        val iHttp = RePlugin.fetchBinder("a.b.c.d.e.http", "pluginHttpBinder")
        if (iHttp != null) {
            iHttpBinder = IHttp.Stub.asInterface(iHttp)
        }
        mView.setRaceHomePresenter(this)
    }

    override fun start() {

    }

    override fun getRaceHome(horserace_id: String) {
        // Read once before submitting, so nulling the field in onDestory can't switch transport
        // halfway through a queued request.
        val binder = iHttpBinder
        val bx = getRaceHomeReq(horserace_id)
        try {
            // This catch only covers handing the task to the pool; exceptions thrown inside the
            // Runnable never reach it.
            ThreadPoolUtils.execute(Runnable {
                val callBack = object : HttpCallBack.Stub() {
                    override fun onSuccess(reqObj: String?, res: String) {
                        try {
                            // A malformed body throws here and is shown as the generic "请求失败!"
                            // message.
                            val result: BaseStringResult = Gson().fromJson(res, BaseStringResult::class.java)
                            HttpUtils.post {
                                if (result != null) {
                                    // Round-trips the generic result through JSON to rebind the
                                    // same fields as a RaceHomeBean.
                                    val json = Gson().toJson(result)
                                    JSONObject(json)
                                    Log.e("Sky", "json.toString():${json.toString()}")
                                    val response =
                                        Gson().fromJson(json.toString(), RaceHomeBean::class.java)
                                    // msg 0 means success. Any other value shows the server's
                                    // param text, or "请求错误!" when param is empty.
                                    if (response.msg == 0) {
                                        mView.showSucceedRaceHome(response)
                                    } else {
                                        if (TextUtils.isEmpty(response.param)) {
                                            mView.showErroRaceHome("请求错误!")
                                        } else {
                                            mView.showErroRaceHome(response.param)
                                        }
                                    }
                                } else mView.showErroRaceHome("请求失败!")
                            }
                        } catch (e: Exception) {
                            HttpUtils.post {
                                Log.d("errLog", e.message)
                                mView.showErroRaceHome("请求失败!")
                            }
                        }
                    }

                    override fun onFail(reqObj: String?, errorString: String) {
                        HttpUtils.post {
                            mView.showErroRaceHome("请求失败!")
                        }
                    }

                    // The view gets no success or error callback here, only the login screen.
                    override fun on40000Page(reqObj: String) {
                        // Session expired: open the login screen of the user plugin
                        HttpUtils.post {
                            RePlugin.startActivity(CommonInit.ctx, Intent(), "co.galrilor.android.plugin.user",
                                "com.galrilor.android.plugin.user.login.LoginActivity")
                        }
                    }
                }
                // Without the http plugin binder the request runs in-process
                if (binder == null) {
                    bx.exec(callBack)
                } else {
                    binder.callHttp(bx, callBack)
                }
            })
        } catch (e: Exception) {
            mView.showErroRaceHome("请求失败!")
        }
    }

    override fun onDestory() {
        // With the binder cleared, later getRaceHome calls take the in-process exec path.
        iHttpBinder?.removeHttpByTag("getSaimaLeagueList")
        iHttpBinder = null
    }
}
