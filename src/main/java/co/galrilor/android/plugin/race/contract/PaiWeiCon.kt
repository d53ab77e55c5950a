/*
 * Pairs the 排位 screen's view and presenter. The presenter loads a race with getPaiWei or
 * refreshPaiWei and answers through the matching showSucceed or showErro method. showError
 * defaults to showErroPaiWei.
 */
package co.galrilor.android.plugin.race.contract

import co.galrilor.android.plugin.race.bean.PaiWeiBean

interface PaiWeiCon {
    interface View {
        fun setPaiWeiPresenter(presenter: Presenter?)
        fun showSucceedPaiWei(bean: PaiWeiBean?)
        fun showErroPaiWei(msg: String?)
        fun showRefreshSucceedPaiWei(bean: PaiWeiBean?, isBetting: Boolean?)
        fun showRefreshErroPaiWei(msg: String?)
        fun showError(msg: String?) = showErroPaiWei(msg)
    }

    interface Presenter {
        fun start()
        fun getPaiWei(schedule_id: String)
        fun refreshPaiWei(schedule_id: String?, isBetting: Boolean?)
        fun onDestory()
    }
}
