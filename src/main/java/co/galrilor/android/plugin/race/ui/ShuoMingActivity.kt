package co.galrilor.android.plugin.race.ui

import android.view.View
import co.galrilor.android.plugin.race.R
import co.galrilor.android.plugin.race.widget.TitleBarView
import co.galrilor.ui.tocleanmvp.base.BaseActivity

/**
 * 说明: the rules of the three play types, as text.
 */
class ShuoMingActivity : BaseActivity() {

    override fun bindLayout(): Int {
        return R.layout.activity_shuoming
    }

    override fun initView(rootView: View?) {
        val titleBar = findViewById<TitleBarView>(R.id.shuoming_titlebar)
        titleBar.setTitleText("说明")
        titleBar.setOnLeftImageClick(View.OnClickListener { finish() })
        // This screen has no menu.
        findViewById<View>(R.id.title_bar_right).visibility = View.GONE
    }
}
