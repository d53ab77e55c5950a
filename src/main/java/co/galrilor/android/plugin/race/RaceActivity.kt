/*
 * Lists the races of one meeting; a tap asks for a play type and then opens the betting screen.
 * onCreate sets the library context, wires the list and builds the presenter, which hands itself
 * back through setRaceHomePresenter. It then requests the races, and the answer arrives in
 * showSucceedRaceHome or showErroRaceHome. mRaces and the adapter's strings are filled in the same
 * order, so a tapped position indexes straight into mRaces.
 */
package co.galrilor.android.plugin.race

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Toast
import co.galrilor.android.commonlib.utils.CommonInit
import co.galrilor.android.plugin.race.bean.RaceHome
import co.galrilor.android.plugin.race.bean.RaceHomeBean
import co.galrilor.android.plugin.race.contract.RaceHomeCon
import co.galrilor.android.plugin.race.presenter.RaceHomePresenter
import co.galrilor.android.plugin.race.ui.RaceBettingActivity
import co.galrilor.android.plugin.race.utils.ActUtils
import kotlinx.android.synthetic.main.activity_race.*

/**
 * 赛马首页: the races of one meeting (extra horserace_id, empty for the server's default). A race
 * and then a play type (1 连赢, 2 位置Q, 3 连赢及位置Q) open RaceBettingActivity.
 */
class RaceActivity : Activity(), RaceHomeCon.View {

    private var mPresenter: RaceHomeCon.Presenter? = null
    private val mRaces = mutableListOf<RaceHome>()
    private var mAdapter: ArrayAdapter<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonInit.ctx = applicationContext
        // 首页 of the betting screen finishes every activity listed here, this one included.
        ActUtils.getInstance().addActivity(this)
        setContentView(R.layout.activity_race)
        mAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, mutableListOf<String>())
        mLvRace.adapter = mAdapter
        mLvRace.setOnItemClickListener { _, _, position, _ -> choosePlayType(mRaces[position]) }
        // The constructed object is not stored here. mPresenter is set only through
        // setRaceHomePresenter, and that must happen before the next line, or getRaceHome is
        // skipped by the null-safe call.
        RaceHomePresenter(this)
        mPresenter?.getRaceHome(intent.getStringExtra("horserace_id") ?: "")
    }

    private fun choosePlayType(race: RaceHome) {
        AlertDialog.Builder(this)
                .setTitle("第${race.match_number}场")
                .setItems(arrayOf("连赢", "位置Q", "连赢及位置Q")) { _, which ->
                    val intent = Intent(this, RaceBettingActivity::class.java)
                    // which is 0-based, so the first item sends "1", the second "2" and the third
                    // "3".
                    intent.putExtra("play_type", (which + 1).toString())
                    intent.putExtra("schedule_id", race.schedule_id.toString())
                    intent.putExtra("current", race.match_number.toString())
                    startActivity(intent)
                }
                .show()
    }

    override fun setRaceHomePresenter(presenter: RaceHomeCon.Presenter?) {
        mPresenter = presenter
    }

    override fun showSucceedRaceHome(bean: RaceHomeBean?) {
        mRaces.clear()
        // A null bean or null data empties the list instead of leaving the previous races shown.
        mRaces.addAll(bean?.data ?: emptyList())
        mAdapter?.clear()
        mAdapter?.addAll(mRaces.map { "第${it.match_number}场  ${it.name ?: ""}" })
    }

    override fun showErroRaceHome(msg: String?) {
        Toast.makeText(this, msg + "", Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the presenter release its work when the screen closes; if no presenter was set,
        // nothing is called.
        mPresenter?.onDestory()
    }
}
