/*
 * Fetches race home data for one race id and reports it to a RaceHomeCon view. At construction it
 * looks up an IHttp binder exported through RePlugin, then registers itself with the view.
 * getRaceHome builds the request and moves to a pool thread. From there it sends the request over
 * that binder, or through the local exec helper when no binder was found. Callback results are
 * mapped to RaceHomeBean, and the view updates made by the callbacks are posted through
 * HttpUtils.post. onDestory clears the binder field, so requests started after it go through exec.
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
import co.galrilor.android.plugin.race.bean.RaceHomeBean
import co.galrilor.android.plugin.race.contract.RaceHomeCon
import co.galrilor.android.plugin.race.http.getRaceHomeReq

import com.google.gson.Gson
import com.qihoo360.replugin.RePlugin

import org.json.JSONObject

class RaceHomePresenter(val mView: RaceHomeCon.View) : RaceHomeCon.Presenter {
    /**
     * Null when fetchBinder found nothing or after onDestory; getRaceHome reads it to choose
     * between the binder and exec.
     */
    private var iHttpBinder: IHttp? = null

    init {
        // A null result leaves iHttpBinder null, so every request from this presenter will use
        // exec.
        val iHttp = RePlugin.fetchBinder("a.b.c.d.e.http", "pluginHttpBinder")
        if (iHttp != null) {
            iHttpBinder = IHttp.Stub.asInterface(iHttp)
        }
        // Registration happens after the binder lookup, so the view receives a presenter whose
        // transport is already chosen.
        mView.setRaceHomePresenter(this)
    }

    override fun start() {

    }

    override fun getRaceHome(horserace_id:String){
        // Copied into a local so the pool task uses the binder present at call time, even if
        // onDestory clears the field before the task runs.
        val iHttpBinder = iHttpBinder
        // The request is built on the calling thread, before the pool hop.
        val mRequest = getRaceHomeReq(horserace_id)
        try {
            // The surrounding try only catches failures to submit this task; exceptions thrown
            // inside it on the pool thread never reach that catch.
            ThreadPoolUtils.execute(Runnable {
                val b = object : HttpCallBack.Stub() {
                    override fun onSuccess(reqObj: String?, res: String) {
                        try {
                            if (BaseStringResult::class.java === String::class.java) {
                                HttpUtils.post {
                                    if (res != null) {
                                        val json = Gson().toJson(res as BaseStringResult)
                                        // throws if the serialized result is not a JSON object
                                        JSONObject(json)
                                        Log.e("Sky", "json.toString():" + json.toString())
                                        val fromJson = Gson().fromJson(json, RaceHomeBean::class.java)
                                        if (fromJson.msg == 0) {
                                            mView.showSucceedRaceHome(fromJson)
                                        } else {
                                            if (android.text.TextUtils.isEmpty(fromJson.param)){
                                                mView.showErroRaceHome("请求错误!")
                                            }else{
                                                mView.showErroRaceHome(fromJson.param)
                                            }
                                        }
                                    }else{
                                        mView.showErroRaceHome("请求失败!")
                                    }

                                }
                            } else {
                                // The raw reply is parsed here on the callback thread, before
                                // posting; malformed JSON throws into the catch below, which shows
                                // the generic failure message.
                                val fromJson: BaseStringResult = Gson().fromJson(res, BaseStringResult::class.java)
                                HttpUtils.post {
                                    if (fromJson != null) {
                                        // Serializing the parsed result and reading it back as
                                        // RaceHomeBean maps fields of the same name from one type
                                        // onto the other.
                                        val json = Gson().toJson(fromJson)
                                        // throws if the serialized result is not a JSON object
                                        JSONObject(json)
                                        Log.e("Sky", "json.toString():" + json.toString())
                                        val bean = Gson().fromJson(json, RaceHomeBean::class.java)

                                        // msg 0 marks success; any other value is an error whose
                                        // text comes from param, with a fixed message substituted
                                        // when param is null or empty.
                                        if (bean.msg == 0) {
                                            mView.showSucceedRaceHome(bean)
                                        } else {
                                            if (android.text.TextUtils.isEmpty(bean.param)){
                                                mView.showErroRaceHome("请求错误!")
                                            }else{
                                                mView.showErroRaceHome(bean.param)
                                            }
                                        }
                                    }else{
                                        mView.showErroRaceHome("请求失败!")
                                    }


                                }
                            }
                        } catch (e: Exception) {
                            // Any parse or mapping exception from onSuccess ends as the same
                            // generic failure message, posted like the other view updates.
                            HttpUtils.post {
                                Log.d("errLog", e.message)
                                mView.showErroRaceHome("请求失败!")
                            }
                        }

                    }

                    // errorString is not shown; the view always gets the fixed failure text.
                    override fun onFail(reqObj: String?, errorString: String) {
                        HttpUtils.post {

                            mView.showErroRaceHome("请求失败!")
                        }
                    }

                    override fun on40000Page(reqObj: String) {
                        HttpUtils.post {

                            // For this case the view gets no error callback; the user plugin's
                            // LoginActivity is started from the shared CommonInit.ctx instead.
                            RePlugin.startActivity(CommonInit.ctx, Intent(), "co.galrilor.android.plugin.user", "com.galrilor.android.plugin.user.login.LoginActivity")
                        }
                    }
                }
                // With no binder the request runs through exec with b as its callback; otherwise
                // the binder's callHttp receives the same request and callback.
                if (iHttpBinder == null) {
                    exec(mRequest, b)
                } else {
                    iHttpBinder.callHttp(mRequest, b)
                }

            })
        } catch (e: Exception) {
            mView.showErroRaceHome("请求失败!")
        }
    }

    override fun onDestory() {
        iHttpBinder?.removeHttpByTag("getSaimaLeagueList")
        iHttpBinder = null
    }

}
