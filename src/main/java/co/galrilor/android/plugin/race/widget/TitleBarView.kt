/*
 * Inflates view_title_bar into this LinearLayout and looks up the title text and the left and
 * right buttons once in init; the three setters only pass a title string or a click listener on to
 * those views.
 */
package co.galrilor.android.plugin.race.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import co.galrilor.android.plugin.race.R

/**
 * Title bar: a left button (back), the title, and a right button (menu).
 */
class TitleBarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val mTvTitle: TextView
    private val mBtnLeft: View
    private val mBtnRight: View

    init {
        // attachToRoot is true, so the layout's views become children of this bar, and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true)
        mTvTitle = findViewById(R.id.title_bar_text)
        mBtnLeft = findViewById(R.id.title_bar_left)
        mBtnRight = findViewById(R.id.title_bar_right)
    }

    fun setTitleText(text: String) {
        mTvTitle.text = text
    }

    fun setOnLeftImageClick(listener: View.OnClickListener) {
        mBtnLeft.setOnClickListener(listener)
    }

    fun setOnRightImageClick(listener: View.OnClickListener) {
        mBtnRight.setOnClickListener(listener)
    }
}
