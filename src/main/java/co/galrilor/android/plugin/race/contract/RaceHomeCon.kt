/*
 * Pairs the race list's view and presenter. getRaceHome answers through showSucceedRaceHome or
 * showErroRaceHome.
 */
package co.galrilor.android.plugin.race.contract

import co.galrilor.android.plugin.race.bean.RaceHomeBean

interface RaceHomeCon {
    interface View {
        fun setRaceHomePresenter(presenter: Presenter?)
        fun showSucceedRaceHome(bean: RaceHomeBean?)
        fun showErroRaceHome(msg: String?)
    }

    interface Presenter {
        fun start()
        fun getRaceHome(horserace_id: String)
        fun onDestory()
    }
}
