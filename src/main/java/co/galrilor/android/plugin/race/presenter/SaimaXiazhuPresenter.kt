package co.galrilor.android.plugin.race.presenter

import a.b.c.d.e.http.HttpCallBack
import a.b.c.d.e.http.IHttp
import a.b.c.d.e.http.ext.exec
import a.b.c.d.e.http.utils.HttpUtils
import a.b.c.d.e.http.utils.ThreadPoolUtils
import android.content.Intent
import co.galrilor.android.commonlib.utils.CommonInit
import co.galrilor.android.plugin.race.bean.XiaZhuBean
import co.galrilor.android.plugin.race.contract.SaimaXiazhuCon
import co.galrilor.android.plugin.race.http.getSaimaXiaZhuReq
import com.google.gson.Gson
import com.qihoo360.replugin.RePlugin

/**获取赛马馆-赛事下注信息*/
class SaimaXiazhuPresenter(private val mView: SaimaXiazhuCon.View) : SaimaXiazhuCon.Presenter {

    private var iHttpBinder: IHttp? = null

    init {
        // A null binder leaves iHttpBinder null, so requests run in-process through exec.
        val iHttp = RePlugin.fetchBinder("a.b.c.d.e.http", "pluginHttpBinder")
        if (iHttp != null) {
            iHttpBinder = IHttp.Stub.asInterface(iHttp)
        }
        mView.setBetPresenter(this)
    }

    override fun getSaimaXiaZhu(id: String, data: String) {
        // Captured before submitting so the transport chosen can't change while the task waits in
        // the pool.
        val binder = iHttpBinder
        val bx = getSaimaXiaZhuReq(id, data)
        try {
            ThreadPoolUtils.execute(Runnable {
                val callBack = object : HttpCallBack.Stub() {
                    override fun onSuccess(reqObj: String?, res: String) {
                        try {
                            // Any parse failure becomes the fixed retry message, not the exception
                            // text.
                            val result: XiaZhuBean = Gson().fromJson(res, XiaZhuBean::class.java)
                            HttpUtils.post {
                                mView.showSucceedBet(result)
                            }
                        } catch (e: Exception) {
                            HttpUtils.post {
                                mView.showErroBet("请求失败，请重试！")
                            }
                        }
                    }

                    // Unlike the parse failure, this passes the http layer's errorString to the
                    // view unchanged.
                    override fun onFail(reqObj: String?, errorString: String) {
                        HttpUtils.post {
                            val msg: String = errorString
                            mView.showErroBet(msg)
                        }
                    }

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
            // Reached only if submitting to the pool fails, not for errors inside the task.
            mView.showErroBet("请求失败，请重试！")
        }
    }
}
