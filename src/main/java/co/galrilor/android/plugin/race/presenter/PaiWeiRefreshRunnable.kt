/*
 * Runs one HTTP request and routes its outcome back to the given presenter. run builds a callback,
 * then sends the request through the binder when one is given, or through exec otherwise. On
 * success the body is decoded to BaseStringResult, serialized again, and its first element parsed
 * as a JSON array. Only an array of exactly six items reaches initSixMarkView; every other outcome
 * shows an error. Each presenter call is wrapped in HttpUtils.post.
 */
package co.galrilor.android.plugin.race.presenter

import app.http.BXRequest
import app.http.HttpCallBack
import app.http.IHttp
import app.http.bean.BaseStringResult
import app.http.ext.exec
import app.http.utils.HttpUtils

import android.content.Intent

import co.galrilor.android.commonlib.utils.CommonInit

import com.google.gson.Gson
import com.qihoo360.replugin.RePlugin

import org.json.JSONArray

class PaiWeiRefreshRunnable(private val iHttpBinder: IHttp?, private val request: BXRequest, private val presenter: PaiWeiPresenter, private val isBetting: Boolean, otherPresenter: PaiWeiPresenter, anotherPresenter: PaiWeiPresenter) : Runnable {
    override fun run() {
        val b = object : HttpCallBack.Stub() {
            override fun onSuccess(reqObj: String?, res: String) {
                try {
                    if (BaseStringResult::class.java === String::class.java) {
                        HttpUtils.post {
                            val result = res as BaseStringResult
                            try {
                                // The Gson output of the result must itself be a JSON array, or
                                // JSONArray throws and the catch below shows the error.
                                val newArray = JSONArray(Gson().toJson(result))
                                // The first element is read as text and parsed a second time, so
                                // it must hold a serialized JSON array.
                                val getJsonArrayObject = JSONArray(newArray.optString(0))

                                // Exactly six entries are required; for example, a five-item array
                                // goes to showError instead of initSixMarkView.
                                if (getJsonArrayObject.length() == 6){
                                    presenter.initSixMarkView(getJsonArrayObject, isBetting, presenter.baseBettingBeanListOne, presenter.otherBettingBeanList, presenter.otherBettingBeanListOne)
                                }else{
                                    presenter.mView.showError("请求失败!")
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                presenter.mView.showError("请求失败!")
                            }
                        }
                    } else {
                        // A malformed body makes fromJson throw here, outside post, and the outer
                        // catch then posts the error.
                        val result: BaseStringResult = Gson().fromJson(res, BaseStringResult::class.java)
                        HttpUtils.post {
                            try {
                                val newArray = JSONArray(Gson().toJson(result))
                                val getJsonArrayObject = JSONArray(newArray.optString(0))

                                if (getJsonArrayObject.length() == 6){
                                    presenter.initSixMarkView(getJsonArrayObject, isBetting, presenter.baseBettingBeanListOne, presenter.otherBettingBeanList, presenter.otherBettingBeanListOne)
                                }else{
                                    presenter.mView.showError("请求失败!")
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                presenter.mView.showError("请求失败!")
                            }


                        }
                    }
                } catch (e: Exception) {
                    // Catches failures raised before any work was posted.
                    HttpUtils.post {
                        presenter.mView.showError("请求失败!")
                    }
                }

            }

            override fun onFail(reqObj: String?, errorString: String) {
                HttpUtils.post {
                    presenter.mView.showError("请求失败!")
                }
            }

            override fun on40000Page(reqObj: String) {
                HttpUtils.post {
                    // Opens the user plugin's login activity by class name, then still reports the
                    // failure on the view.
                    RePlugin.startActivity(CommonInit.ctx, Intent(), "co.galrilor.android.plugin.user", "com.galrilor.android.plugin.user.login.LoginActivity")
                    presenter.mView.showError("请求失败!")
                }
            }
        }
        // Both paths receive the same callback, so the handling above is the same either way.
        if (iHttpBinder == null) {
            exec(request, b)
        } else {
            iHttpBinder.callHttp(request, b)
        }
    }
}
