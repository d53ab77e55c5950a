/*
 * Builds the betting screen's drop-down menu from pop_race_menu. PopupWindowBuilder collects the
 * screen to dim, the dimming switch, the alpha and a dismiss listener; create passes the builder
 * to the constructor, which inflates the view and wires every item. showAsDropDown dims the window
 * before showing, and every dismissal restores full alpha before calling the builder's listener.
 * Items look up their listener only when clicked, so setters can be called after create; an item
 * with no listener just closes the menu.
 */
package co.galrilor.android.plugin.race.utils

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import co.galrilor.android.plugin.race.R

/**
 * The title bar's menu of the betting screen. Each item calls its listener and closes the menu;
 * while it is up the screen behind can be dimmed.
 */
class CommonPopWindow private constructor(private val builder: PopupWindowBuilder) {

    private val mPopupWindow: PopupWindow
    private var mTouzhuListener: OnItemClickTouzhuListener? = null
    private var mUpdateListener: OnItemClickUpdateListener? = null
    private var mHomeListener: OnItemClickHomeListener? = null
    private var mMaHuiListener: OnItemClickMaHuiListener? = null
    private var mCaiciMessageListener: OnItemClickCaiciMessageListener? = null
    private var mSairiMessageListener: OnItemClickSairiMessageListener? = null
    private var mTongjiListener: OnItemClickTongjiListener? = null
    private var mShuoMingListener: OnItemClickShuoMingListener? = null

    init {
        val view = LayoutInflater.from(builder.context).inflate(R.layout.pop_race_menu, null)
        // The last argument makes the popup focusable, so it takes input while shown, and
        // isOutsideTouchable lets a tap outside close it.
        mPopupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own drawing shows.
        mPopupWindow.setBackgroundDrawable(ColorDrawable(0))
        mPopupWindow.isOutsideTouchable = true
        // Runs on every dismissal, whether from an item or a tap outside, so the alpha is restored
        // on each path.
        mPopupWindow.setOnDismissListener {
            setWindowAlpha(1f)
            builder.dismissListener?.onDismiss()
        }
        onItem(view, R.id.pop_touzhu) { mTouzhuListener?.onClickTouZhu() }
        onItem(view, R.id.pop_update) { mUpdateListener?.onClickUpdate() }
        onItem(view, R.id.pop_home) { mHomeListener?.onClickHome() }
        onItem(view, R.id.pop_mahui) { mMaHuiListener?.onClickMaHui() }
        onItem(view, R.id.pop_caici) { mCaiciMessageListener?.onClickCaiciMessage() }
        onItem(view, R.id.pop_sairi) { mSairiMessageListener?.onClickSairiMessage() }
        onItem(view, R.id.pop_tongji) { mTongjiListener?.onClickTongji() }
        onItem(view, R.id.pop_shuoming) { mShuoMingListener?.onClickShuoMing() }
    }

    /**
     * Dismissing first runs the dismiss listener and restores the alpha before click() runs.
     */
    private fun onItem(view: View, id: Int, click: () -> Unit) {
        view.findViewById<View>(id).setOnClickListener {
            mPopupWindow.dismiss()
            click()
        }
    }

    private fun setWindowAlpha(alpha: Float) {
        // Does nothing unless enableBackgroundDark(true) was set and setView supplied an activity.
        // For example, with bgDarkAlpha 0.5 the screen is drawn at half opacity while the menu is
        // up.
        if (!builder.backgroundDark) return
        val window = builder.activity?.window ?: return
        val lp = window.attributes
        lp.alpha = alpha
        // The attributes must be assigned back; changing lp alone does not update the window.
        window.attributes = lp
    }

    /**
     * xoff and yoff are pixel offsets from the anchor's bottom-left corner, and gravity aligns the
     * popup against the anchor.
     */
    fun showAsDropDown(anchor: View, xoff: Int, yoff: Int, gravity: Int): CommonPopWindow {
        setWindowAlpha(builder.bgDarkAlpha)
        mPopupWindow.showAsDropDown(anchor, xoff, yoff, gravity)
        return this
    }

    fun setClickTouzhuListener(listener: OnItemClickTouzhuListener): CommonPopWindow {
        mTouzhuListener = listener
        return this
    }

    fun setClickUpdateListener(listener: OnItemClickUpdateListener): CommonPopWindow {
        mUpdateListener = listener
        return this
    }

    fun setClickHomeListener(listener: OnItemClickHomeListener): CommonPopWindow {
        mHomeListener = listener
        return this
    }

    fun setClickMaHuiListener(listener: OnItemClickMaHuiListener): CommonPopWindow {
        mMaHuiListener = listener
        return this
    }

    fun setClickCaiciMessageListener(listener: OnItemClickCaiciMessageListener): CommonPopWindow {
        mCaiciMessageListener = listener
        return this
    }

    fun setClickSairiMessageListener(listener: OnItemClickSairiMessageListener): CommonPopWindow {
        mSairiMessageListener = listener
        return this
    }

    fun setClickTongjiListener(listener: OnItemClickTongjiListener): CommonPopWindow {
        mTongjiListener = listener
        return this
    }

    fun setClickShuoMingListener(listener: OnItemClickShuoMingListener): CommonPopWindow {
        mShuoMingListener = listener
        return this
    }

    /**
     * The created popup keeps this builder and reads its fields on each show and dismiss, so later
     * changes to it still take effect.
     */
    class PopupWindowBuilder(internal val context: Context) {
        internal var activity: Activity? = null
        internal var backgroundDark = false
        /**
         * Defaults to 1f, so enabling dark without setting an alpha leaves the screen undimmed.
         */
        internal var bgDarkAlpha = 1f
        internal var dismissListener: PopupWindow.OnDismissListener? = null

        /** The screen the menu dims. */
        fun setView(activity: Activity): PopupWindowBuilder {
            this.activity = activity
            return this
        }

        fun enableBackgroundDark(dark: Boolean): PopupWindowBuilder {
            backgroundDark = dark
            return this
        }

        /** 0.0 (black) to 1.0 (undimmed). */
        fun setBgDarkAlpha(alpha: Float): PopupWindowBuilder {
            bgDarkAlpha = alpha
            return this
        }

        fun setOnDissmissListener(listener: PopupWindow.OnDismissListener): PopupWindowBuilder {
            dismissListener = listener
            return this
        }

        fun create(): CommonPopWindow = CommonPopWindow(this)
    }

    /**
     * Each menu item has its own interface, so a caller implements only the items it handles.
     */
    interface OnItemClickTouzhuListener {
        fun onClickTouZhu()
    }

    interface OnItemClickUpdateListener {
        fun onClickUpdate()
    }

    interface OnItemClickHomeListener {
        fun onClickHome()
    }

    interface OnItemClickMaHuiListener {
        fun onClickMaHui()
    }

    interface OnItemClickCaiciMessageListener {
        fun onClickCaiciMessage()
    }

    interface OnItemClickSairiMessageListener {
        fun onClickSairiMessage()
    }

    interface OnItemClickTongjiListener {
        fun onClickTongji()
    }

    interface OnItemClickShuoMingListener {
        fun onClickShuoMing()
    }
}
