/*
 * Pairs bet placement: getSaimaXiaZhu sends the bets, and the view receives the new balance or an
 * error message.
 */
package co.galrilor.android.plugin.race.contract

import co.galrilor.android.plugin.race.bean.DataBack

interface SaimaXiazhuCon {
    interface View {
        fun setBetPresenter(presenter: Presenter?)
        fun showSucceedBet(data: DataBack?)
        fun showErroBet(msg: String?)
    }

    interface Presenter {
        fun getSaimaXiaZhu(id: String, data: String)
    }
}
