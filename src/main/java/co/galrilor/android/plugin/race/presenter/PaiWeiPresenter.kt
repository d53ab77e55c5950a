/*
 * Presenter that loads ranking data for one schedule id and gives the view either the parsed
 * PaiWeiBean or an error text. Both load methods build the request with getPaiWeiReq and run it on
 * a pool thread. The request goes through the Http plugin binder when one was fetched at
 * construction, and through exec otherwise. Each callback decodes the reply with Gson on the
 * worker side and sends view updates through HttpUtils.post. getPaiWei feeds the first-load view
 * methods and refreshPaiWei feeds the refresh ones; onDestory drops the binder, so later requests
 * fall back to exec.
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
import co.galrilor.android.plugin.race.bean.PaiWeiBean
import co.galrilor.android.plugin.race.bean.TouzhuItemBean
import co.galrilor.android.plugin.race.contract.PaiWeiCon
import co.galrilor.android.plugin.race.http.getPaiWeiReq
import com.google.gson.Gson
import com.qihoo360.replugin.RePlugin
import org.json.JSONArray

class PaiWeiPresenter(val mView: PaiWeiCon.View) : PaiWeiCon.Presenter {

    /**
     * Binder to the Http plugin. It is null when RePlugin returned no binder or after onDestory,
     * and either case routes requests to exec.
     */
    private var iHttpBinder: IHttp? = null
    val baseBettingBeanListOne = mutableListOf<TouzhuItemBean>()
    val otherBettingBeanList = mutableListOf<TouzhuItemBean>()
    val otherBettingBeanListOne = mutableListOf<TouzhuItemBean>()

    init {
        //绑定Http插件
        val iBinder = RePlugin.fetchBinder("a.b.c.d.e.http", "pluginHttpBinder")
        // A null binder leaves iHttpBinder null, so the presenter still works through exec.
        if (iBinder != null) {
            iHttpBinder = IHttp.Stub.asInterface(iBinder)

        }
        // The presenter registers itself with the view during construction, so the view can call
        // back into it right away.
        mView.setPaiWeiPresenter(this)
    }

    override fun start() {
    }

    override fun getPaiWei(schedule_id: String) {
        // The field is copied to a local so the pool task uses the binder held when the call
        // began, even if onDestory clears the field before the task runs.
        val httpBinder = iHttpBinder
        val bx = getPaiWeiReq(schedule_id)
        try {
            // Only a failure to submit the task reaches the catch below. Errors inside the task
            // happen on the pool thread and are handled by the callback instead.
            ThreadPoolUtils.execute(Runnable {
                val b = object : HttpCallBack.Stub() {
                    @Suppress("UNCHECKED_CAST")
                    override fun onSuccess(reqObj: String?, res: String) {
                        try {
                            if (BaseStringResult::class.java != String::class.java) {
                                //实体类model不是String，需要序列化
                                val baseResult = Gson().fromJson(res,
                                        BaseStringResult::class.java)
                                HttpUtils.post {
                                    if (baseResult != null) {
                                        // The generic result is written back to JSON and read
                                        // again as PaiWeiBean, which maps its fields onto the
                                        // ranking bean.
                                        val resultStr = Gson().toJson(baseResult)
                                        val db = Gson().fromJson(resultStr, PaiWeiBean::class.java)
                                        // A msg of 0 means success and passes the whole bean to
                                        // the view. Any other msg, for example 1, shows db.param
                                        // as the error text.
                                        if (db.msg == 0) {
                                            mView.showSucceedPaiWei(db)
                                        } else {
                                            mView.showErroPaiWei(db.param)
                                        }

                                    } else {
                                        mView.showErroPaiWei(baseResult?.param)
                                    }

                                }
                            } else {
                                HttpUtils.post {
                                    val baseResult = res as BaseStringResult
                                    if (baseResult != null) {
                                        val resultStr = Gson().toJson(baseResult)
                                        val db = Gson().fromJson(resultStr, PaiWeiBean::class.java)
                                        if (db.msg == 0) {
                                            mView.showSucceedPaiWei(db)
                                        } else {
                                            mView.showErroPaiWei(db.param)
                                        }
                                    } else {
                                        mView.showErroPaiWei(baseResult?.param)
                                    }

                                }
                            }
                        } catch (e: Exception) {
                            // Any exception while decoding is logged under errLog and reported to
                            // the view as a fixed data-format error message.
                            HttpUtils.post {
                                Log.d("errLog", e.message)
                                mView.showErroPaiWei("数据格式转换异常！")

                            }
                        }
                    }

                    // The failure text from the Http layer is shown to the view unchanged.
                    override fun onFail(reqObj: String?, errorString: String) {
                        HttpUtils.post { mView.showErroPaiWei(errorString) }
                    }

                    // Shows reqObj as the error, then starts the login activity of the user plugin
                    // through RePlugin using the common context.
                    override fun on40000Page(reqObj: String) {
                        HttpUtils.post {
                            mView.showErroPaiWei(reqObj)
                            RePlugin.startActivity(CommonInit.ctx, Intent(), "co.galrilor.android.plugin.user", "com.galrilor.android.plugin.user.login.LoginActivity")
                        }
                    }
                }
                // Without a binder, the same callback object is handed to exec, so the view sees
                // the same results on either path.
                if (httpBinder == null)
                    exec(bx, b)
                else
                    httpBinder.callHttp(bx, b)
            })
        } catch (e: Exception) {
            // Reports a fixed retry message when the task could not be handed to the pool.
            mView.showErroPaiWei("请求失败，请重试！")
        }
    }

    override fun refreshPaiWei(schedule_id: String?, isBetting: Boolean?) {
        // Both arguments must be non-null. A null schedule_id or isBetting throws
        // NullPointerException at the !! before any request is built.
        refreshPaiWei(schedule_id!!, isBetting!!)
    }

    /**
     * Sends the same request and decoding as getPaiWei. Results go to the refresh view methods,
     * and isBetting passes unchanged into showRefreshSucceedPaiWei so the view knows which state
     * it refreshed for.
     */
    fun refreshPaiWei(schedule_id: String, isBetting: Boolean) {
        val httpBinder = iHttpBinder
        val bx = getPaiWeiReq(schedule_id)
        try {
            ThreadPoolUtils.execute(Runnable {
                val b = object : HttpCallBack.Stub() {
                    @Suppress("UNCHECKED_CAST")
                    override fun onSuccess(reqObj: String?, res: String) {
                        try {
                            if (BaseStringResult::class.java != String::class.java) {
                                //实体类model不是String，需要序列化
                                val baseResult = Gson().fromJson(res,
                                        BaseStringResult::class.java)
                                HttpUtils.post {
                                    if (baseResult != null) {
                                        val resultStr = Gson().toJson(baseResult)
                                        val db = Gson().fromJson(resultStr, PaiWeiBean::class.java)
                                        // As in getPaiWei, a msg of 0 counts as success and any
                                        // other value sends db.param as the refresh error.
                                        if (db.msg == 0) {
                                            mView.showRefreshSucceedPaiWei(db, isBetting)
                                        } else {
                                            mView.showRefreshErroPaiWei(db.param)
                                        }

                                    } else {
                                        mView.showRefreshErroPaiWei(baseResult?.param)
                                    }

                                }
                            } else {
                                HttpUtils.post {
                                    val baseResult = res as BaseStringResult
                                    if (baseResult != null) {
                                        val resultStr = Gson().toJson(baseResult)
                                        val db = Gson().fromJson(resultStr, PaiWeiBean::class.java)
                                        if (db.msg == 0) {
                                            mView.showRefreshSucceedPaiWei(db, isBetting)
                                        } else {
                                            mView.showRefreshErroPaiWei(db.param)
                                        }
                                    } else {
                                        mView.showRefreshErroPaiWei(baseResult?.param)
                                    }

                                }
                            }
                        } catch (e: Exception) {
                            // A decoding failure here is logged the same way but reported through
                            // showRefreshErroPaiWei, so first-load and refresh errors stay apart.
                            HttpUtils.post {
                                Log.d("errLog", e.message)
                                mView.showRefreshErroPaiWei("数据格式转换异常！")

                            }
                        }
                    }

                    override fun onFail(reqObj: String?, errorString: String) {
                        HttpUtils.post { mView.showRefreshErroPaiWei(errorString) }
                    }

                    // Shows reqObj as the refresh error, then opens the user plugin's login
                    // activity.
                    override fun on40000Page(reqObj: String) {
                        HttpUtils.post {
                            mView.showRefreshErroPaiWei(reqObj)
                            RePlugin.startActivity(CommonInit.ctx, Intent(), "co.galrilor.android.plugin.user", "com.galrilor.android.plugin.user.login.LoginActivity")
                        }
                    }
                }
                // The binder local was captured before the task was queued, so this branch matches
                // the binder held when refreshPaiWei was called.
                if (httpBinder == null)
                    exec(bx, b)
                else
                    httpBinder.callHttp(bx, b)
            })
        } catch (e: Exception) {
            // Reports a fixed retry message through the refresh error method when the task could
            // not be submitted.
            mView.showRefreshErroPaiWei("请求失败，请重试！")
        }
    }

    /** Six-mark view of a six-entry result: this plug-in has no six-mark screen, so nothing is drawn. */
    fun initSixMarkView(array: JSONArray, isBetting: Boolean, baseList: MutableList<TouzhuItemBean>, otherList: MutableList<TouzhuItemBean>, otherListOne: MutableList<TouzhuItemBean>) {}

    /**
     * Removes requests tagged getSaimaScheduleInfo from the binder, then clears the field so later
     * calls no longer use the plugin.
     */
    override fun onDestory() {
        iHttpBinder?.removeHttpByTag("getSaimaScheduleInfo")
        iHttpBinder = null
    }
}
